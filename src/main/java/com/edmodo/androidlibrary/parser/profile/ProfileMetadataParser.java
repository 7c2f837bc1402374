/*
 * Builds ProfileMetadata by running two list parsers over the same top-level object:
 * LearningStylesParser reads learning_styles, and CareerCategoriesParser reads career_categories
 * together with careers.
 */
package com.edmodo.androidlibrary.parser.profile;

import com.edmodo.androidlibrary.datastructure.profile.CareerCategory;
import com.edmodo.androidlibrary.datastructure.profile.LearningStyle;
import com.edmodo.androidlibrary.datastructure.profile.ProfileMetadata;
import com.edmodo.androidlibrary.parser.Parser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileMetadataParser implements Parser<ProfileMetadata> {

    @Override
    public ProfileMetadata parse(String response) throws JSONException {

        JSONObject json = new JSONObject(response);

        LearningStylesParser LearningStylesParser = new LearningStylesParser();
        // The object is written back to text so each sub-parser can re-parse the whole response; a
        // missing key in either part throws JSONException and no metadata is returned.
        List<LearningStyle> styles = LearningStylesParser.parse(json.toString());

        CareerCategoriesParser careerCategoriesParse = new CareerCategoriesParser();
        List<CareerCategory> categories = careerCategoriesParse.parse(json.toString());

        ProfileMetadata profileMetadata = new ProfileMetadata(styles, categories);
        return profileMetadata;
    }
}
