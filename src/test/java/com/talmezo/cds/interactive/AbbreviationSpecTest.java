package com.talmezo.cds.interactive;

import static org.junit.Assert.assertEquals;

import anymodal.tools.Results;
import com.jalmevan.xcalibur.recognition.PartialResultTokenSequence;
import com.jalmevan.xcalibur.tools.SfgTokenizer;
import com.jalmevan.xcalibur.tools.WfnMapping;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AbbreviationSpecTest {
    /** Two groups; a group's mappings abbreviate and expand text, ambiguous entries are left out. */
    @Test
    public void mapsGroupsBothWaysSkippingAmbiguousEntries() {
        AbbreviationSpec spec = new AbbreviationSpec();
        spec.addAbbreviation("Units", "Milligrams", "mg", "milligrams");
        spec.addAbbreviation("Units", "Milliseconds", "ms", "milliseconds");
        spec.addAbbreviation("Units", "", "cc", "cubic centimeters");
        spec.addAbbreviation("Conditions", "MultipleSclerosis", "MS", "multiple sclerosis");
        spec.addAbbreviation("Conditions", "Hypertension", "HTN", "hypertension");
        spec.addAmbiguousAbbrev("MS");
        spec.addAmbiguousExpand("milliseconds");
        spec.setSingularPrefix("Unit::");

        WfnMapping[] abbreviate = spec.getMappingsForGroup("Units", AbbreviationSpec.ABBREV_ACTION_ABBREVIATE);
        assertEquals(List.of("Unit::Milligrams: milligrams -> mg", "AbbreviationGroup::Units: cubic centimeters -> cc"), describe(abbreviate));
        assertEquals("the patient takes 5 mg in 2 cc", rewrite("the patient takes 5 milligrams in 2 cubic centimeters", abbreviate));

        WfnMapping[] expand = spec.getMappingsForGroup("Conditions", AbbreviationSpec.ABBREV_ACTION_EXPAND);
        assertEquals(List.of("Unit::Hypertension: HTN -> hypertension"), describe(expand));
        assertEquals("history of hypertension and MS", rewrite("history of HTN and MS", expand));

        assertEquals(2, spec.getMappingsForGroup("Conditions", AbbreviationSpec.ABBREV_ACTION_ABBREVIATE).length);
        assertEquals(0, spec.getMappingsForGroup("Routes", AbbreviationSpec.ABBREV_ACTION_EXPAND).length);
    }

    private static List<String> describe(WfnMapping[] mappings) {
        List<String> out = new ArrayList<>();
        for (WfnMapping m : mappings)
            out.add(m.getName() + ": " + m.getSpokenForm() + " -> " + m.getWrittenForm());
        return out;
    }

    private static String rewrite(String text, WfnMapping[] mappings) {
        PartialResultTokenSequence tokens = Results.partialResult(new SfgTokenizer().process(text));
        for (WfnMapping m : mappings)
            m.apply(tokens, null);
        return String.join(" ", Results.tokens(tokens));
    }
}
