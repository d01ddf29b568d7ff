/*
 * Stand-in engine (not product code): IVoiceActivityDetectorProvider. The stand-in's providers are
 * wake-word providers (their state a WakeWordVoiceActivityDetectorProviderNatives.State); a provider
 * known only by this interface answers as its wake-word provider does (rules there).
 */
package anymodal.interactive;

import anymodal.Handles;
import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.cds.cdslib.CodeVersion;
import com.talmezo.cds.interactive.IVoiceActivityDetectorProvider;
import com.talmezo.cds.interactive.WakeWordVoiceActivityDetectorProvider;

import java.io.IOException;

public final class IVoiceActivityDetectorProviderNatives {
    private IVoiceActivityDetectorProviderNatives() {
    }

    static boolean isVoiceActivityDetectorAvailable(IVoiceActivityDetectorProvider self, String dir, String locale, String micName, CodeVersion codeVersion) throws IOException {
        try (RefObject.Raii<WakeWordVoiceActivityDetectorProvider> p = new RefObject.Raii<>(
                Handles.wrap(WakeWordVoiceActivityDetectorProvider.class, Handles.get(self)))) {
            return WakeWordVoiceActivityDetectorProviderNatives.isVoiceActivityDetectorAvailable(p.get(), dir, locale, micName, codeVersion);
        }
    }
}
