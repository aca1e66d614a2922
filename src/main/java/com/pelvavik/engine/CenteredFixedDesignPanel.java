/*
 * Sets the centred flag that FixedDesignPanel reads, so children see exactly the design size with
 * equal spare space around it.
 */
package com.pelvavik.engine;

/**
 * A FixedDesignPanel whose design area sits in the middle of the panel; children are laid out in
 * that area.
 */
public class CenteredFixedDesignPanel extends FixedDesignPanel {
	public CenteredFixedDesignPanel(int portraitWidth, int portraitHeight, int landscapeWidth, int landscapeHeight) {
		super(portraitWidth, portraitHeight, landscapeWidth, landscapeHeight);
		centered = true;
	}
}
