/*
 * Base scene with empty hooks: GameCanvas calls update each unpaused frame, render from paint, and
 * pause when pausing.
 */
package app.tilemap;

import javax.microedition.lcdui.Graphics;

public class Scene
{

	public int         frame = 0;
	public int         step = 0;
	public int         flags = 0;
	public GameCanvas  canvas = null;

	public Scene ()
	{
	}

	public void pause ()
	{
	}

	
	public void update ()
	{
	}

	
	public void render (Graphics g)
	{
	}
}
