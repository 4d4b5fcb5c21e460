package com.netease.android.cloudgame.share;

import java.math.BigInteger;

/**
 * A JSON primitive value: a string, a number or a boolean.
 */
public final class PrimitiveValue extends JsonElement {

    /**
     * Holds a String, a Number or a Boolean. Characters are stored as one-character Strings.
     */
    public Object value;

    public void setValue(Object primitive) {
        if (primitive instanceof Character) {
            // convert characters to strings since in JSON, characters are represented as a single
            // character string
            char c = ((Character) primitive).charValue();
            this.value = String.valueOf(c);
        } else {
            // Any other type fails checkArgument with IllegalArgumentException.
            boolean isPrimitiveOrString = primitive instanceof Number || primitive instanceof String
                    || isPrimitiveOrWrapper(primitive.getClass());
            MessageShareUtils.checkArgument(isPrimitiveOrString);
            this.value = primitive;
        }
    }

    public PrimitiveValue(Boolean bool) {
        setValue(bool);
    }

    public PrimitiveValue(Number number) {
        setValue(number);
    }

    public PrimitiveValue(String string) {
        setValue(string);
    }

    /**
     * Convenience method to get this element as a boolean value.
     *
     * @return get this element as a primitive boolean.
     */
    public boolean getAsBoolean() {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        } // Check to see if the value as a String is "true" in any case.
        // Any text other than "true" in some case, including "1", yields false.
        return Boolean.parseBoolean(getAsString());
    }

    /**
     * Convenience method to get this element as a {@link Number}.
     *
     * @return get this element as a {@link Number}.
     */
    public Number getAsNumber() {
        // String values come back wrapped in LazilyParsedNumber. A Boolean value fails the cast
        // with ClassCastException.
        return value instanceof String ? new LazilyParsedNumber((String) value) : (Number) value;
    }

    /**
     * Convenience method to get this element as a String.
     *
     * @return get this element as a String.
     */
    public String getAsString() {
        if (value instanceof Number) {
            return getAsNumber().toString();
        } else if (value instanceof Boolean) {
            return ((Boolean) value).toString();
        } else {
            return (String) value;
        }
    }

    /**
     * Float, Double and any other Number type count as non-integral.
     */
    public static boolean isIntegral(PrimitiveValue primitive) {
        if (primitive.value instanceof Number) {
            Number number = (Number) primitive.value;
            return number instanceof BigInteger || number instanceof Long || number instanceof Integer
                    || number instanceof Short || number instanceof Byte;
        }
        return false;
    }

    /**
     * Lists both primitive classes and wrappers, but values arrive boxed, so only the wrapper
     * entries can match.
     */
    public static final Class<?>[] PRIMITIVE_TYPES = {
            int.class, long.class, short.class, float.class, double.class
            , byte.class, boolean.class, char.class, Integer.class, Long.class
            , Short.class, Float.class, Double.class, Byte.class, Boolean.class, Character.class
    };

    /**
     * Returns whether the given class is a primitive type or a primitive wrapper.
     */
    private static boolean isPrimitiveOrWrapper(Class<?> valueClass) {
        for (Class<?> primitiveType : PRIMITIVE_TYPES) {
            if (primitiveType.isAssignableFrom(valueClass)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        PrimitiveValue other = (PrimitiveValue) obj;
        if (value == null) {
            return other.value == null;
        }
        // Integral values compare by long value, so Integer 1 equals Long 1.
        if (isIntegral(this) && isIntegral(other)) {
            return getAsNumber().longValue() == other.getAsNumber().longValue();
        }
        // Mixed numbers compare as doubles, so Integer 1 equals Double 1.0.
        if (value instanceof Number && other.value instanceof Number) {
            double a = getAsNumber().doubleValue();
            // Java standard types other than double return true for two NaN. So, need
            // special handling for double.
            double b = other.getAsNumber().doubleValue();
            return a == b || (Double.isNaN(a) && Double.isNaN(b));
        }
        // A String and a Number never match here: "1" is not equal to 1.
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        if (value == null) {
            return 31;
        }
        // Integral values hash by their long value, matching equals. Integer 1 and Long 1 both
        // hash to 1.
        if (isIntegral(this)) {
            long value = getAsNumber().longValue();
            return (int) (value ^ (value >>> 32));
        }
        // Other numbers with a whole value hash as that long too, since equals compares mixed
        // numbers as doubles: Double 1.0 hashes as Integer 1 does.
        if (value instanceof Number) {
            double number = getAsNumber().doubleValue();
            long value = number == (long) number ? (long) number : Double.doubleToLongBits(number);
            return (int) (value ^ (value >>> 32));
        }
        return value.hashCode();
    }
}
