// Stand-in for the host form platform (kd.bos): a per-page string store.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
