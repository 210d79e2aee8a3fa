package com.briverio.game;

/** A key event waiting for the GL thread: key code and key action. */
public class MyKeyEvent
{
	/**
	 * type is KeyEvent's action: 0 for down, 1 for up.
	 */
	public int keyCode, type;

	public MyKeyEvent(int keyCode, int type)
	{
		this.keyCode = keyCode;
		this.type = type;
	}
}
