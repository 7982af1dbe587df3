/*
 * Checks GameDefinition parsing: the shipped definition that the main menu loads, and small inline
 * XML. DEFINITION is the shared singleton, so each load replaces the lessons left by the one
 * before.
 */
package cz.dorvaria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class GameDefinitionTest extends AppTestBase {

    private static final GameDefinition DEFINITION = GameDefinition.getInstance();

    @Test
    public void shippedDefinitionParsesInTranslateModeWithSixFreeLessons() throws Exception {
        launchMenu();
        assertEquals(7, DEFINITION.getLessonCount());
        assertFalse(DEFINITION.isIdentifyMode());
        Lesson animals = DEFINITION.getLesson(0);
        assertEquals("img/lsn/animals.png", animals.picture);
        assertEquals("snd/lsn/animals.mp3", animals.sound);
        Card dog = animals.getCard(0);
        assertEquals("pes", dog.name_cs);
        assertEquals("dog", dog.name_en);
        assertEquals("img/card/dog.png", dog.picture);
        assertEquals("snd/cs/pes.mp3", dog.sound_cs);
        assertEquals("snd/en/dog.mp3", dog.sound_en);
        assertTrue(DEFINITION.getLesson(6).locked);
        // -1 asks for the first unlocked lesson. After 4 comes 5, and after 5 the answer is -1,
        // since lesson 6 is locked.
        assertEquals(0, DEFINITION.getNextUnlockedLessonIdx(-1));
        assertEquals(5, DEFINITION.getNextUnlockedLessonIdx(4));
        assertEquals(-1, DEFINITION.getNextUnlockedLessonIdx(5));
    }

    @Test
    public void oneCardWithoutEnglishSwitchesToIdentifyModeAndReloadReplacesLessons() throws Exception {
        MainMenuActivity menu = launchMenu().get();
        // Lesson 1 has two cards and the second lacks dsc2, so one missing English word is enough
        // for identify mode.
        loadDefinition(menu, "<app id='3'><lsn id='1'><eve id='1'><nm>pes</nm><dsc2>dog</dsc2></eve>"
                + "<eve id='2'><nm>kočka</nm></eve></lsn></app>");
        assertEquals(1, DEFINITION.getLessonCount());
        // The app element's id becomes the game id.
        assertEquals(3, DEFINITION.getGameId());
        assertTrue(DEFINITION.isIdentifyMode());
        // The non-numeric lesson id makes loadDefinition throw NumberFormatException from the
        // parse.
        try {
            loadDefinition(menu, "<app id='1'><lsn id='one'/></app>");
            fail("a lesson id that is not a number is refused");
        } catch (NumberFormatException expected) {
        }
    }
}
