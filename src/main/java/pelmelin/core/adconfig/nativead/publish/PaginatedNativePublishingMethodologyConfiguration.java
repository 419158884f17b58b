/*
 * Wraps another methodology configuration with a capacity. Its fields are mutable, and the base
 * parser and validator have no case for PAGINATED.
 */
package pelmelin.core.adconfig.nativead.publish;

public class PaginatedNativePublishingMethodologyConfiguration extends NativePublishingMethodologyConfiguration {
    public NativePublishingMethodologyConfiguration innerConfiguration;
    public int capacity;

    public PaginatedNativePublishingMethodologyConfiguration(NativePublishingMethodologyConfiguration inner, int capacity) {
        super(ListPublishingMethodologyType.PAGINATED);
        innerConfiguration = inner;
        this.capacity = capacity;
    }
}
