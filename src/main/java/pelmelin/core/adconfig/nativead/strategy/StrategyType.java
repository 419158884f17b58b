package pelmelin.core.adconfig.nativead.strategy;

/**
 * Matched against strategyType via valueOf, so names must match config values.
 */
public enum StrategyType {
    NO_AD, FREQUENCY, GRID_LINE, BOUNDARY, SERVER_NAVIGATED, END, CONDITIONAL
}
