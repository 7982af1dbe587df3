/*
 * Holds one card's data; picture and sounds are asset paths opened by the game screens.
 */
package cz.dorvaria.game;

/**
 * One card of a lesson: a picture with its Czech and English word and sound.
 */
public class Card {

    int id;
    String name_cs;
    String name_en;
    String picture;
    String sound_cs;
    String sound_en;
}
