package com.edmodo.androidlibrary.datastructure.planner;

/**
 * GenericClass is a wrapper for both Course and CustomClass.
 *
 * Use {@link #getName()}, {@link #getHexColor()}, and {@link #getClassId()} to obtain properties not unique
 * to either Course or CustomClass.
 *
 * To determine if this is specifically a Course or a CustomClass, use
 * {@link #getClassType()} or match the type of the object.
 */
public interface GenericClass {
    /**
     * Properties shared by every implementation, usable without knowing the concrete type.
     */
    String getName();
    String getHexColor();
    long getClassId();

    /**
     * Lets the caller distinguish between Course and CustomClass.
     * @return Whether this {@code GenericClass} represents a {@code Course} or a {@link CustomClass}.
     */
    String getClassType();
}
