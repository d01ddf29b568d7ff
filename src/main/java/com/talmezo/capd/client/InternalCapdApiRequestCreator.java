package com.talmezo.capd.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds request bodies of the CAPD API.
 */
class InternalCapdApiRequestCreator {
    /**
     * The state of a narrative in generic sections: {"user", "parameters", "sections":[{"index",
     * "title", "text"}]}; null sections are left out, keeping the others' indices.
     */
    static Map<String, Object> createGenericSectionsApplicationStateRequest(List<CapdSection> sections, CapdUsername username,
                                                                           Map<String, String> sessionParams) {
        // Sections are numbered by their position in the given list, not by how many were kept.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < sections.size(); i++) {
            CapdSection s = sections.get(i);
            if (s == null)
                continue;
            Map<String, Object> section = new LinkedHashMap<String, Object>();
            // With sections [a, null, c], c goes out with index 2, so the server can match it to
            // its place.
            section.put("index", i);
            section.put("title", s.getTitle());
            section.put("text", s.getText());
            list.add(section);
        }
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("user", username.toString());
        // The server always gets a parameters object, empty when none were given.
        request.put("parameters", (sessionParams == null) ? new HashMap<String, String>() : sessionParams);
        request.put("sections", list);
        return request;
    }
}
