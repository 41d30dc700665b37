/*
 * Reads a work location's code and name through Question.getString, so missing or null keys become
 * empty strings, and saveArray stores the whole list as Gson JSON under the work locations
 * preference.
 */
package com.privilia.healthworks.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.privilia.healthworks.utils.Constants;
import com.privilia.healthworks.utils.SharedPrefHelper;

import java.util.List;

/**
 * A work location of the event, as the server lists it.
 */
public class WorkLocation {

    private String code;
    private String name;

    public WorkLocation(JsonObject object) {
        code = Question.getString(object, "code");
        name = Question.getString(object, "name");
    }

    public static void saveArray(List<WorkLocation> workLocations) {
        SharedPrefHelper.putPref(Constants.prefWorkLocations, new Gson().toJson(workLocations));
    }
}
