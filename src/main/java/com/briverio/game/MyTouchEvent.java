package com.briverio.game;

/** A touch waiting for the GL thread: whole-int position, masked action and pointer id. */
public class MyTouchEvent
{
	/**
	 * id is the pointer id, stable across moves, not its index.
	 */
	public int x, y, type, id;

	public MyTouchEvent(int x, int y, int type, int id)
	{
		this.x = x;
		this.y = y;
		this.type = type;
		this.id = id;
	}
}
