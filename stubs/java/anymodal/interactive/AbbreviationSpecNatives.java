/*
 * Stand-in engine (not product code): AbbreviationSpec, abbreviation entries by group.
 * getMappingsForGroup(group, "abbreviate") gives one WfnMapping per entry of the group, in the
 * order added, from the expanded form (spoken) to the abbreviated form (written); "expand" the
 * reverse; any other action throws IllegalArgumentException. Ambiguous entries are skipped: when
 * expanding, those whose abbreviated form was given to addAmbiguousAbbrev; when abbreviating,
 * those whose expanded form was given to addAmbiguousExpand (exact, case-sensitive matches).
 * A mapping's name is the singular prefix (ABBREV_SINGLE_PREFIX until setSingularPrefix) followed
 * by the entry's single name, or ABBREV_GROUP_PREFIX followed by the group for an entry with no
 * single name; its text is its spoken form (no context), with no capitalisation, spacing or postfix.
 */
package anymodal.interactive;

import anymodal.Handles;
import com.jalmevan.xcalibur.tools.WfnMapping;
import com.talmezo.cds.interactive.AbbreviationSpec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class AbbreviationSpecNatives {
    /** The state of an AbbreviationSpec. */
    static final class Spec {
        final List<String[]> entries = new ArrayList<>(); // group, single, abbreviated, expanded
        final Set<String> ambiguousAbbrevs = new HashSet<>();
        final Set<String> ambiguousExpands = new HashSet<>();
        String singularPrefix = AbbreviationSpec.ABBREV_SINGLE_PREFIX;
    }

    private AbbreviationSpecNatives() {
    }

    static long AbbreviationSpec_() {
        return Handles.add(new Spec());
    }

    static void addAbbreviation(AbbreviationSpec self, String group, String single, String abbreviated, String expanded) {
        Handles.<Spec>get(self).entries.add(new String[] {group, single, abbreviated, expanded});
    }

    static void addAmbiguousAbbrev(AbbreviationSpec self, String abbrev) {
        Handles.<Spec>get(self).ambiguousAbbrevs.add(abbrev);
    }

    static void addAmbiguousExpand(AbbreviationSpec self, String expanded) {
        Handles.<Spec>get(self).ambiguousExpands.add(expanded);
    }

    static void setSingularPrefix(AbbreviationSpec self, String prefix) {
        Handles.<Spec>get(self).singularPrefix = prefix;
    }

    static WfnMapping[] getMappingsForGroup(AbbreviationSpec self, String group, String action) {
        Spec s = Handles.get(self);
        boolean expand = AbbreviationSpec.ABBREV_ACTION_EXPAND.equals(action);
        if (!expand && !AbbreviationSpec.ABBREV_ACTION_ABBREVIATE.equals(action))
            throw new IllegalArgumentException("unknown abbreviation action: " + action);
        List<WfnMapping> out = new ArrayList<>();
        for (String[] e : s.entries) {
            if (!Objects.equals(e[0], group) || (expand ? s.ambiguousAbbrevs.contains(e[2]) : s.ambiguousExpands.contains(e[3])))
                continue;
            String name = (e[1] == null || e[1].isEmpty()) ? AbbreviationSpec.ABBREV_GROUP_PREFIX + group : s.singularPrefix + e[1];
            String spoken = expand ? e[2] : e[3];
            out.add(new WfnMapping(spoken, name, spoken, expand ? e[3] : e[2], 0, 0, ""));
        }
        return out.toArray(new WfnMapping[0]);
    }
}
