/*
 * Parses a text block of "name: value" lines into event, data and id values. Fields that are not
 * present stay null, a null or empty input leaves all of them null, and any exception is logged
 * and swallowed.
 */
package com.talmezo.mobile.assistant;

import com.talmezo.mobile.MMMobile;
import com.talmezo.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MessageEvent {
    /**
     * Matches a lowercase name, a colon and one whitespace character, then the rest of the line,
     * since the dot stops at line ends; for example, "event: done" yields type "event: " and value
     * "done".
     */
    private  static final Pattern regexPattern = Pattern.compile("([a-z]+:\\s)(.+)");

    private String event = null;
    private String data = null;
    private String id = null;

    MessageEvent(final String eventString) {
        try {
            if (StringUtils.isNullOrEmpty(eventString))
                return;

            Matcher matcher = regexPattern.matcher(eventString);
            while(matcher.find()) {
                String type = matcher.group(1);
                String value = matcher.group(2);

                if(matcher.groupCount() < 2)
                    continue;

                // Names are matched by substring in the order id, data, event; a repeated name
                // keeps its last value, and a data value of exactly two double quotes is ignored.
                if(type.contains("id"))
                    id = value;
                else if(type.contains("data") && !"\"\"".equals(value))
                    data = value;
                else if(type.contains("event"))
                    event = value;
            }
        }
        catch(Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    public String getEvent() {
        return event;
    }

    public String getData() {
        return data;
    }

    public String getId() {
        return id;
    }
}
