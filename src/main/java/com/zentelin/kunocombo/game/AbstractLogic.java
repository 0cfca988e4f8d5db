/*
 * Base type for game logic that is advanced by calls to update with an elapsed time.
 */
package com.zentelin.kunocombo.game;

public abstract class AbstractLogic {
	public abstract void update(long deltaTime);
}
