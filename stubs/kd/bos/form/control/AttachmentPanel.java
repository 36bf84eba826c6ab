// Stand-in for the host form platform (kd.bos): an attachment panel; getAttachmentData hands out a copy.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {

    private final List<Map<String, Object>> attachments = new ArrayList<>();

    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>(attachments);
    }

    public void remove(Map<String, Object> attachment) {
        attachments.remove(attachment);
    }

    /** Host side: an upload. */
    public void upload(Map<String, Object> attachment) {
        attachments.add(attachment);
    }
}
