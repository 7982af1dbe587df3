/*
 * Shares a single Random, created when the class loads, with every caller.
 */
package cz.dorvaria.game;

import java.util.Random;

/**
 * Process-wide source of random numbers for the sound lists and the games.
 */
public class RandomGenerator {

    private static final Random mInstance = new Random();

    public static Random getInstance() {
        return mInstance;
    }
}
