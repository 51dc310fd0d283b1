package com.calvevia.amazingtulipslivewallpaper;

/**
 * What every sprite of one kind shares
 */
public class SpriteParameters {
	/**
	 * Set only in the constructor; with no setters, all sprites sharing one instance see the same
	 * values.
	 */
	private SpriteType spriteType;
	private boolean trajectoryRandom;
	private int speed;

	/**
	 * @param speed pixels moved in one frame
	 */
	public SpriteParameters(SpriteType spriteType, boolean trajectoryRandom, int speed) {
		this.spriteType = spriteType;
		this.trajectoryRandom = trajectoryRandom;
		this.speed = speed;
	}

	public SpriteType getSpriteType() {
		return spriteType;
	}

	public boolean isTrajectoryRandom() {
		return trajectoryRandom;
	}

	public int getSpeed() {
		return speed;
	}
}
