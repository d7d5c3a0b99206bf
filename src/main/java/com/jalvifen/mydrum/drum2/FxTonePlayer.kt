package com.jalvifen.mydrum.drum2

/**
 * Placeholder type; FlangerEffect.PlaneLoopSound takes one but never uses it.
 */
class FxTonePlayer
