package com.calvevia.amazingtulipslivewallpaper;

/**
 * The kinds of animated objects, in their order in the settings
 */
public enum SpriteType {
	/**
	 * Same order in which Resources adds the sprites and their parameters.
	 */
	BUTTERFLY, RAIN, BIRD
}
