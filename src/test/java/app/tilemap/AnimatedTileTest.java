/*
 * Tests AnimatedTile's timing with frameData of two animations, of three and two frames: nextFrame
 * advances a frame every delay ticks, setAnim picks an animation and a loop flag, and createView
 * shares frameData but keeps its own state.
 */
package app.tilemap;

import static org.junit.Assert.*;

import org.junit.Test;

public class AnimatedTileTest {

	/** Two animations: 0 of three frames, 1 of two. */
	static AnimatedTile tile(int delay) {
		AnimatedTile tile = new AnimatedTile();
		tile.delay = delay;
		tile.frameData = new byte[][][] {{{0}, {0}, {0}}, {{0}, {0}}};
		return tile;
	}

	@Test
	public void framesStepEveryDelayTicksAndALoopWraps() {
		AnimatedTile tile = tile(2);
		tile.setAnim(0, true);
		// With delay 2 the first tick keeps frame 0 and the second moves to 1; four more reach 2
		// and wrap to 0, and setAnim on the running loop keeps its frame.
		tile.nextFrame();
		assertEquals(0, tile.frame);
		tile.nextFrame();
		assertEquals(1, tile.frame);
		for (int i = 0; i < 4; i++) tile.nextFrame();
		assertEquals(0, tile.frame);
		assertFalse(tile.finished);
		tile.nextFrame();
		tile.nextFrame();
		tile.setAnim(0, true);
		assertEquals(1, tile.frame);
	}

	@Test
	public void aOneShotStopsOnItsLastFrameAndRestartsWhenAskedAgain() {
		AnimatedTile tile = tile(1);
		tile.setAnim(1, false);
		tile.nextFrame();
		assertEquals(1, tile.frame);
		assertFalse(tile.finished);
		tile.nextFrame();
		tile.nextFrame();
		assertEquals(1, tile.frame);
		assertTrue(tile.finished);
		tile.setAnim(1, false);
		assertEquals(0, tile.frame);
		assertFalse(tile.finished);
	}

	@Test
	public void eachViewKeepsItsOwnState() {
		AnimatedTile tile = tile(1);
		AnimatedTile view = tile.createView();
		assertSame(tile.frameData, view.frameData);
		view.setAnim(1, true);
		view.nextFrame();
		assertEquals(0, tile.state);
		assertEquals(0, tile.frame);
		assertEquals(1, view.frame);
	}
}
