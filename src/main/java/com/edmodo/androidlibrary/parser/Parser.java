package com.edmodo.androidlibrary.parser;

import org.json.JSONException;

/**
 * Turns the text of a server response (JSON) into a model object.
 *
 * @param <T> Type of the parsed result.
 */
public interface Parser<T> {

    /**
     * Parses the given JSON text.
     *
     * @param jsonString Text of a JSON object or array.
     * @return The parsed object.
     * @throws JSONException If the text is not valid JSON or lacks a required field.
     */
    T parse(String jsonString) throws JSONException;
}
