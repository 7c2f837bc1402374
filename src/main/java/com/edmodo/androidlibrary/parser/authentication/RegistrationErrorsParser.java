package com.edmodo.androidlibrary.parser.authentication;

import com.edmodo.androidlibrary.datastructure.authentication.RegistrationErrors;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible to create a {@link RegistrationErrors} object from a Json response
 * containing registration errors.
 *
 */
public class RegistrationErrorsParser implements Parser<RegistrationErrors> {

    @Override
    public RegistrationErrors parse(String string) throws JSONException {
        JSONObject jsonValues = new JSONObject(string);
        // getJSONObject throws when "errors" is absent or not an object, so execution never
        // reaches the null branch below in that case.
        jsonValues = jsonValues.getJSONObject("errors");

        if (jsonValues == null) {
            throw new JSONException("Could not parse registration errors, " +
                    "key 'errors' doesn't exist");
        }

        // Get Arrays
        JSONArray errorEmail = jsonValues.optJSONArray("email");
        JSONArray errorFirstName = jsonValues.optJSONArray("first_name");
        JSONArray errorLastName = jsonValues.optJSONArray("last_name");
        JSONArray errorPassword = jsonValues.optJSONArray("password");
        JSONArray errorGroupCode = jsonValues.optJSONArray("group_code");
        JSONArray errorUsername = jsonValues.optJSONArray("username");

        // Transform the arrays into lists
        List<String> listEmail = getStrings(errorEmail);
        List<String> listFirstName = getStrings(errorFirstName);
        List<String> listLastName = getStrings(errorLastName);
        List<String> listPassword = getStrings(errorPassword);
        List<String> listGroupCode = getStrings(errorGroupCode);
        List<String> listUsername = getStrings(errorUsername);

        // Create object
        RegistrationErrors registrationErrors = new RegistrationErrors(listEmail, listFirstName,
                listLastName, listPassword, listGroupCode, listUsername);
        return registrationErrors;
    }

    /**
     * Used by {@link #parse(String)} method. Will loop through all the entries of a {@link JSONArray}
     * and transform them into a {@link List} of strings; a null array gives an empty list.
     */
    private List<String> getStrings(JSONArray jsonArray) throws JSONException {
        ArrayList<String> strings = new ArrayList<>();

        if (jsonArray == null) {
            return strings;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            // getString converts non-string entries such as numbers to their string form.
            strings.add(jsonArray.getString(i));
        }

        return strings;
    }
}
