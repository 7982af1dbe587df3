/*
 * A process-wide singleton that parses an XML game description into an ordered list of lessons
 * holding cards, then picks one of two game modes. loadFromXml must run before the lesson
 * accessors return anything. It clears earlier lessons, walks the children of the first "app"
 * element, builds a Lesson per "lsn" child and a Card per "eve" grandchild, locks every lesson
 * after the first six, and reports percentage progress to the loading task after each lesson.
 * Activities then read lessons by index and call isIdentifyMode to choose which texts and sounds
 * to use.
 */
package cz.dorvaria.game;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GameDefinition {

    /**
     * Created eagerly and shared by every caller, so a later load replaces the lessons that all
     * screens see.
     */
    private static GameDefinition mInstance = new GameDefinition();
    /**
     * Only the initial capacity of the list; it grows past twenty as needed.
     */
    private static final int TYPICAL_LESSON_COUNT = 20;
    private ArrayList<Lesson> mLessons = new ArrayList<Lesson>(TYPICAL_LESSON_COUNT);
    String name;
    String description;
    private int id;
    private GameMode mode;
    /**
     * Lessons at load positions 0 to 5 stay unlocked; the seventh and every later lesson is loaded
     * as locked.
     */
    private static final int FREE_LESSONS = 6;


    private GameDefinition() {
    }

    public static GameDefinition getInstance() {
        return mInstance;
    }

	/**
	 * Integer.parseInt throws NumberFormatException when an "app", "lsn" or "eve" id attribute is
	 * missing or not numeric; parser errors surface as SAXException or IOException.
	 */
	public void loadFromXml (InputStream xml, MainMenuActivity.LoadGameDefinitionTask task) 
			throws ParserConfigurationException, SAXException, IOException{
        // These counters drive the mode choice after parsing: any card without a "dsc2" child
        // switches the game to IDENTIFY.
        int num_cards = 0;
        int num_english = 0;
        // Cleared first so that calling the method again does not append a second copy of the
        // lessons.
        mLessons.clear();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder= factory.newDocumentBuilder();
		Document dom = builder.parse(xml);
        
        // save time a bit by reading number of all lesson nodes
        int nr_lessons = dom.getElementsByTagName("lsn").getLength();
        // Also serves as the lock test below, because it holds the zero-based position of the
        // lesson being built.
        int lessons_loaded = 0;
            
        Node n;
        Element app = (Element)dom.getElementsByTagName("app").item(0);
        id = Integer.parseInt(app.getAttribute("id"));
        // Reset on every load; it only changes to IDENTIFY after all cards are counted.
        mode = GameMode.TRANSLATE;

        NodeList nodes = app.getChildNodes();
        // Only direct children of "app" are read; whitespace text nodes fail the instanceof
        // Element check and are skipped.
        for (int i=0; i<nodes.getLength(); i++) {
            n = nodes.item(i);
            if (n instanceof Element) {
                Element e = (Element)n;
                if ("nm".equals(e.getTagName())) {
                    name = e.getTextContent();
                }
                else if ("dsc".equals(e.getTagName())) {
                    description = e.getTextContent();
                }
                else if ("lsn".equals(e.getTagName())) {
                    Lesson lesson = new Lesson();
                    lesson.id = Integer.parseInt(e.getAttribute("id"));
                    NodeList lesson_nodes = e.getChildNodes();
                    for (int j=0; j<lesson_nodes.getLength(); j++) {
                        n = lesson_nodes.item(j);
                        if (n instanceof Element) {
                            Element e2 = (Element)n;
                            if ("nm".equals(e2.getTagName())) {
                                lesson.name = e2.getTextContent();
                            }
                            else if ("dsc".equals(e2.getTagName())) {
                                lesson.description = e2.getTextContent();
                            }
                            else if ("pic".equals(e2.getTagName())) {
                                // The "^/" pattern removes a single leading slash, so an
                                // absolute-looking path becomes relative.
                                lesson.picture = e2.getTextContent().replaceAll("^/","");
                            }
                            else if ("snd".equals(e2.getTagName())) {
                                lesson.sound = e2.getTextContent().replaceAll("^/","");
                            }
                            else if ("eve".equals(e2.getTagName())) {
                                Card card = new Card();
                                card.id = Integer.parseInt(e2.getAttribute("id"));
                                NodeList card_nodes = e2.getChildNodes();
                                for (int k=0; k<card_nodes.getLength(); k++) {
                                    n = card_nodes.item(k);
                                    if (n instanceof Element) {
                                        Element e3 = (Element)n;
                                        if ("nm".equals(e3.getTagName())) {
                                            card.name_cs = e3.getTextContent();
                                        }
                                        else if ("dsc2".equals(e3.getTagName())) {
                                            card.name_en = e3.getTextContent();
                                            // Counts "dsc2" elements, not cards. Example: 50 cards
                                            // where 48 have "dsc2" gives 48 < 50, so the mode
                                            // becomes IDENTIFY.
                                            num_english++;
                                        }
                                        else if ("pic1".equals(e3.getTagName())) { 
                                            card.picture = e3.getTextContent().replaceAll("^/","");
                                        }
                                        else if ("snd2".equals(e3.getTagName())) {
                                            card.sound_en = e3.getTextContent().replaceAll("^/","");
                                        }
                                        else if ("snd1".equals(e3.getTagName())) {
                                            card.sound_cs = e3.getTextContent().replaceAll("^/","");
                                        }
                                    }
                                }
                                lesson.addCard(card);
                                num_cards++;
                            }
                        }
                    }
                    // Example: the sixth lesson has lessons_loaded 5, so 5 >= 6 is false and it
                    // stays open; the seventh has 6 and is locked.
                    lesson.locked = (lessons_loaded >= FREE_LESSONS);
                    addLesson(lesson);
                    lessons_loaded++;
                    // Multiplies before dividing so integer division does not truncate early.
                    // Example: 10 of 40 lessons gives 1000/40 = 25, whereas 10/40*100 would give
                    // 0.
                    task.moveProgress(lessons_loaded * 100/nr_lessons);
                }
            }
        }

        if (num_english<num_cards) {
            mode = GameMode.IDENTIFY;
        }
	}

    private void addLesson(Lesson lesson) {
        mLessons.add(lesson);
    }

    int getLessonCount() {
        return mLessons.size();
    }

    Lesson getLesson(int idx) {
        return mLessons.get(idx);
    }

    public ArrayList<Lesson> getLessons() {
        return mLessons;
    }

    /**
     * Scans forward from idx+1 and returns the first unlocked index, or -1 if none exists. With
     * the load-time locks, idx 4 returns 5, while idx 5 or later returns -1.
     */
    public int getNextUnlockedLessonIdx(int idx) {
        for (int i=idx+1; i<getLessonCount(); i++) {
            if (!getLesson(i).locked) {
                return i;
            }
        }
        return -1;
    }

    public boolean isIdentifyMode() {
        return mode == GameMode.IDENTIFY;
    }

    public int getGameId() {
        return id;
    }

    /**
     * IDENTIFY is chosen when at least one card lacks a "dsc2" text; otherwise TRANSLATE stays.
     */
    enum GameMode {
        IDENTIFY,
        TRANSLATE
    }
}
