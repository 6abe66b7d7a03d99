/*
 * A list of sliders, each a title and a text. Only `Slider` is Serializable, so a single slide can
 * go into serialized state but the list wrapper cannot.
 */
package ua.com.dornetra.odrex.data.remote.model.main;

import java.io.Serializable;
import java.util.List;

public class SlidersResponse {

    private List<Slider> data;

    public List<Slider> getData() {
        return data;
    }

    public static class Slider implements Serializable {
        private String title;
        private String text;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }
    }
}
