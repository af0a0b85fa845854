package cyvidor;

public interface ValueProvider {
    int getCapacity();

    Instruction find(Integer num) throws OperationException;

    int getSize();

    boolean isReady();

    void setState(int i);

    public static final class DefaultImpls {
        /**
         * Default-argument bridge. Mask bit 1 means num was omitted, so find receives null. A
         * non-null superCallMarker always throws.
         */
        public static Instruction find(ValueProvider valueProvider, Integer num, int mask, Object superCallMarker) throws OperationException {
            if (superCallMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: get");
            }
            if ((mask & 1) != 0) {
                num = null;
            }
            return valueProvider.find(num);
        }
    }
}
