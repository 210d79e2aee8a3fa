/*
 * Declares static native methods, with no Java bodies, through which Java code drives the game's
 * setup, per-frame update and render, pause and resume, audio, and texture reloading.
 */
package com.briverio.game.natives;

public class Game 
{
	
	//Game methods hooks
	public static native void Init(int width, int height, int isTV);
	public static native void Update();
	public static native void Render();
	public static native void Stop();
	public static native void Pause();
	public static native void Resume();
	public static native boolean ForceQuit();
	public static native boolean AllowChangeOrientation();
	
	public static native void PauseAudio();
	public static native void ResumeAudio();
	
	public static native boolean HasMemoryProblemDevice();
	public static native void ReloadTextures();
	
	
}
