/*
 * Part of the stub server (see StubServer): reads a multipart/form-data body as the code's HTTP flows write it
 * (each part may end with the closing boundary line, not only the last one).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** The fields by name. */
    final Map<String, String> fields = new LinkedHashMap<>();
    /** The files by field name: their bytes. */
    final Map<String, byte[]> files = new LinkedHashMap<>();

    Multipart(String contentType, byte[] body) {
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            throw new IllegalArgumentException("not multipart: " + contentType);
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            int end = next < 0 ? body.length : next;
            readPart(body, start, end);
            at = next;
        }
    }

    private void readPart(byte[] body, int start, int end) {
        if (start + 2 <= end && body[start] == '-' && body[start + 1] == '-') {
            return; // the closing marker "--boundary--"
        }
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (headersEnd < 0 || headersEnd > end) {
            return;
        }
        String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
        int contentEnd = end;
        if (contentEnd - 2 >= headersEnd + 4 && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
            contentEnd -= 2;
        }
        byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, contentEnd);
        Matcher name = NAME.matcher(headers);
        if (!name.find()) {
            return;
        }
        if (FILE_NAME.matcher(headers).find()) {
            files.put(name.group(1), content);
        } else {
            fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
