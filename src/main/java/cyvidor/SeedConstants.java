package cyvidor;

public final class SeedConstants {
    /**
     * Key string only; matching is case-sensitive wherever it is compared.
     */
    public static final String SEED_ID_KEY = "seedId";
}
