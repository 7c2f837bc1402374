package com.edmodo.androidlibrary;

/**
 * An enum that represents how an attachment can be previewed.
 */
public class PreviewAbility {
    // Only viewable.
    public static final int VIEW = 0;

    // Attachable to a publication.
    public static final int ATTACH = 1;

    // Saveable to a user's Edmodo Library.
    public static final int SAVE = 2;

    // Saveable and attachable to a publication.
    public static final int SAVE_OR_ATTACH = 3;
}
