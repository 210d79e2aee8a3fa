/*
 * Declares static native methods that forward device input to native code: accelerometer values,
 * joystick axis count, axes, state and keys, trackball pushes and moves, and touch and key events.
 */
package com.briverio.game.natives;

public class InputMgr
{
    public static native void SetAcceleration(float x, float y, float z);
    
    public static native void SetAxisCount(int count);
    
    public static native void SetJoystickAxis(int i, float value);
    
    public static native void SetJoystickState(int state);
    
    public static native void AddJoystickKeyEvent(int i, int value);
    
    public static native void TrackballPush();
    
    public static native void TrackballMove(float x, float y);
    
    /**
     * Each touch event is passed as an id, an action code and integer x and y coordinates.
     */
    public static native void AddTouchEvent(int id, int action, int x, int y);
    
    public static native void AddKeyEvent(int id, int action);
    

}
