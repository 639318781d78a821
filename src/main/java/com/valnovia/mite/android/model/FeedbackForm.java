package com.valnovia.mite.android.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The contact form as the feedback service receives it: one form field per entry.
 */
public class FeedbackForm {

    final Map<String, String> mFields = new HashMap<String, String>();

    public void setName(String name) {
        mFields.put("name", name);
    }

    public void setEmail(String email) {
        mFields.put("email", email);
    }

    public void setType(String type) {
        mFields.put("type", type);
    }

    public void setDescription(String description) {
        mFields.put("description", description);
    }

    /**
     * The form fields to post, keyed by field name.
     */
    public Map<String, String> getFields() {
        return mFields;
    }
}
