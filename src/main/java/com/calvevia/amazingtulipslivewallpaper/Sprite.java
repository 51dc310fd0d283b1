package com.calvevia.amazingtulipslivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

/**
 * An animated object of the wallpaper, moving inside a field twice the display wide
 */
public class Sprite {
	/**
	 * One generator is shared by all sprites.
	 */
	private static final Random random = new Random();
	private Bitmap bitmap;
	private SpriteParameters parameters;
	private int fieldWidth;
	private int fieldHeight;
	private int xPosition;
	private int yPosition;
	private int xDirection;
	private int yDirection;
	private int tempCounter;
	private int tempXDirection;
	private int tempYDirection;

	/**
	 * @param tempCounter frames left to move in the temp directions
	 */
	public Sprite(Context context, int index, Bitmap bitmap, SpriteParameters parameters, int fieldWidth, int fieldHeight,
			int tempCounter, int tempXDirection, int tempYDirection) {
		this.bitmap = bitmap;
		this.parameters = parameters;
		this.fieldWidth = fieldWidth;
		this.fieldHeight = fieldHeight;
		this.tempCounter = tempCounter;
		this.tempXDirection = tempXDirection;
		this.tempYDirection = tempYDirection;
		if (parameters.isTrajectoryRandom()) {
			// Starts fully inside the field. The bound of at least 1 keeps nextInt valid when the
			// sprite is as large as the field, which then puts it at 0.
			xPosition = random.nextInt(Math.max(1, fieldWidth - getWidth()));
			yPosition = random.nextInt(Math.max(1, fieldHeight - getHeight()));
			// Directions are always +1 or -1 and multiply the speed.
			xDirection = random.nextBoolean() ? 1 : -1;
			yDirection = random.nextBoolean() ? 1 : -1;
		} else {
			// The fixed path crosses the field from left to right in its upper part
			xPosition = -getWidth();
			// A fifth of the way down: 160 on an 800-high field.
			yPosition = fieldHeight / 5;
		}
	}

	/**
	 * Moves one step and draws the sprite shifted by xOffset
	 */
	public void render(Canvas canvas, int xOffset) {
		move();
		// xOffset shifts only the drawing, for scrolling; the position in the field stays
		// unchanged.
		canvas.drawBitmap(bitmap, xPosition + xOffset, yPosition, null);
	}

	private void move() {
		int step = parameters.getSpeed();
		// While the counter runs, every kind, rain and fixed path included, takes the random-path
		// moves and edge turns below.
		if (tempCounter > 0) {
			// Pushed away from a touch: twice as fast in the temp directions
			tempCounter--;
			// The push directions overwrite the sprite's own, so it keeps heading that way after
			// the push ends.
			xDirection = tempXDirection;
			yDirection = tempYDirection;
			// Double speed: a speed of 3 moves 6 px a frame.
			step *= 2;
		} else if (parameters.getSpriteType() == SpriteType.RAIN) {
			yPosition += step;
			// Once fully below the field, the drop restarts above the top at a random x;
			// fieldWidth must be positive.
			if (yPosition > fieldHeight) {
				yPosition = -getHeight();
				xPosition = random.nextInt(fieldWidth);
			}
			return;
		} else if (!parameters.isTrajectoryRandom()) {
			xPosition += step;
			// After leaving the right edge, the sprite wraps back to just past the left one.
			if (xPosition > fieldWidth)
				xPosition = -getWidth();
			return;
		} else if (random.nextInt(40) == 0) {
			// About 1 frame in 40 reverses horizontally; otherwise about 1 in 40 reverses
			// vertically, never both in one frame.
			xDirection = -xDirection;
		} else if (random.nextInt(40) == 0) {
			yDirection = -yDirection;
		}
		xPosition += xDirection * step;
		yPosition += yDirection * step;
		// Turns back at the edges of the field
		if (xPosition < 0 || xPosition > fieldWidth - getWidth()) {
			// Points back inside and clamps to the edge: at field 960, width 60 and x 905, x
			// becomes 900 and the direction -1.
			xDirection = xPosition < 0 ? 1 : -1;
			xPosition = Math.max(0, Math.min(xPosition, fieldWidth - getWidth()));
		}
		if (yPosition < 0 || yPosition > fieldHeight - getHeight()) {
			// The same turn for the top and bottom edges.
			yDirection = yPosition < 0 ? 1 : -1;
			yPosition = Math.max(0, Math.min(yPosition, fieldHeight - getHeight()));
		}
	}

	public SpriteType getSpriteType() {
		return parameters.getSpriteType();
	}

	public boolean isTrajectoryRandom() {
		return parameters.isTrajectoryRandom();
	}

	public int getXPosition() {
		return xPosition;
	}

	public int getYPosition() {
		return yPosition;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void setTempCounter(int tempCounter) {
		this.tempCounter = tempCounter;
	}

	public void setTempXDirection(int tempXDirection) {
		this.tempXDirection = tempXDirection;
	}

	public void setTempYDirection(int tempYDirection) {
		this.tempYDirection = tempYDirection;
	}
}
