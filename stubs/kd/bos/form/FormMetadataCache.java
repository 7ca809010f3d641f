// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.form;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;

public class FormMetadataCache {

    /**
     * The form's metadata, or null when the class path holds none for it.
     */
    public static FormConfig getFormConfig(String formId) {
        try (InputStream in = FormMetadataCache.class.getResourceAsStream("/forms/" + formId + ".json")) {
            return in == null ? null : new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), FormConfig.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
