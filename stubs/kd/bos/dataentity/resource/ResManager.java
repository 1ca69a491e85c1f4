// Stand-in for the host platform: localized texts; the stand-in has no other language, so the text is given as written.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
