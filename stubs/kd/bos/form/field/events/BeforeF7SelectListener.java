// Stand-in for the host form platform (kd.bos): hears a basedata picker about to open.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent event);
}
