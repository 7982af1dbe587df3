/*
 * Holds one lesson's data and its cards in the order they were added. Valid indices run from 0 to
 * getCardCount()-1; any other index makes getCard throw from ArrayList.get.
 */
package cz.dorvaria.game;

import java.util.ArrayList;

/**
 * One lesson of the game definition: its picture, sound and cards, plus the lock and best score
 * that MainMenuActivity applies after loading.
 */
public class Lesson {

    int id;
    String name;
    String description;
    String picture;
    String sound;
    boolean locked;
    int score;
    private ArrayList<Card> mCards = new ArrayList<Card>();

    void addCard(Card card) {
        mCards.add(card);
    }

    int getCardCount() {
        return mCards.size();
    }

    Card getCard(int idx) {
        return mCards.get(idx);
    }
}
