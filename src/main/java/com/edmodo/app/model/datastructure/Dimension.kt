package com.edmodo.app.model.datastructure

/**
 * The width and height of an image, in pixels.
 */
data class Dimension(val width: Int, val height: Int)
