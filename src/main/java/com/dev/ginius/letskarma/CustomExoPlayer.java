package com.dev.ginius.letskarma;

/**
 * The player VolumeKnob holds. VolumeKnob only keeps a reference and calls no member of it.
 */
public class CustomExoPlayer {
}
