/*
 * Supplies one adapter only for two exact raw classes. For any other requested type, create
 * returns null, which tells Gson that this factory does not handle the type and lets it try other
 * factories.
 */
package com.netease.android.cloudgame.share;

public final class ExactTypeAdapterFactory implements TypeAdapterFactory {
    public final Class rawType;
    public final Class alternateRawType;
    public final TypeAdapter typeAdapter;

    public ExactTypeAdapterFactory(Class rawType, Class alternateRawType, TypeAdapter typeAdapter) {
        this.rawType = rawType;
        this.alternateRawType = alternateRawType;
        this.typeAdapter = typeAdapter;
    }

    public <T> TypeAdapter<T> create(Gson context, TypeToken<T> type) {
        Class<? super T> requestedType = type.rawType;
        // The check compares references, so a subclass of rawType or alternateRawType does not
        // match and gets null.
        return (requestedType == rawType || requestedType == alternateRawType)
                ? typeAdapter : null;
    }

    public String toString() {
        return "Factory[type=" + rawType.getName()
                + "+" + alternateRawType.getName()
                + ",adapter=" + typeAdapter + "]";
    }
}
