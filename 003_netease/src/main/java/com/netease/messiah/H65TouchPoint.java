/*
 * A plain holder with public mutable fields and no checks. The four TouchType constants, 0 to 3,
 * are the values that go in Type.
 */
package com.netease.messiah;

/**
 * One pointer of a touch event, as handed to SystemInterface.NativeRecordTouchPoint.
 */
public class H65TouchPoint {
    public static final int TouchType_Down = 0;
    public static final int TouchType_Up = 1;
    public static final int TouchType_Move = 2;
    public static final int TouchType_Cancel = 3;

    public int Type;
    public int Index;
    public float PositionX;
    public float PositionY;
    public float Force;
}
