/*
 * Assembles a year of calendar content in memory from the static tables and then writes it out.
 * generate walks twelve months and their days, and every artifact it adds goes through artifact,
 * which takes the next id from the shared nextId counter. Along the way article stores each page's
 * HTML in pages and video records each artifact in videos. Only after all months are built,
 * enhanced and validated does generate write the serialized content, then the zip built from
 * pages, then one thumbnail for each entry in videos, so both collections must be complete before
 * any writing starts.
 */
package com.fenvetix.mybabytoday;

import static org.junit.Assert.assertTrue;

import com.fenvetix.calendarapp.common.Artifact;
import com.fenvetix.calendarapp.common.BabyStageContent;
import com.fenvetix.calendarapp.common.ContentBaseHost;
import com.fenvetix.calendarapp.common.Day;
import com.fenvetix.calendarapp.common.Month;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Writes the calendar content the app ships: res/raw/my_baby_today_calendar (a BabyStageContent
 * written by ObjectOutputStream through the classes' own writeExternal), assets/html-en_US.zip
 * (each article's &lt;id&gt;.html) and the video thumbnails in assets/images/thumbnails.
 * Not a test (the plain test run leaves it out); run it with
 * {@code mvn -B -q test -Dtest=ContentGenerator}.
 *
 * Months 0 to 10 have 31 days and month 11 has 28: BabyStageContentHelper lays the days out over
 * the real calendar months from the birth date, so every month but the last needs at least 31
 * days, and the last one no more than 28 so the year ends inside it.
 */
public class ContentGenerator {

    /**
     * The en_US host's name, used as the base host name, as the argument to enhance and in the zip
     * file's name.
     */
    private static final String HOST = ContentBaseHost.en_US.name();
    /**
     * Type codes stored in artifactType; ArtifactTest expects 3 to read as a checklist artifact.
     * Every day gets one article, and some days also get a type 2 or 3 checklist item or a video.
     */
    private static final int ARTICLE = 1, CHECKLIST = 2, CHECKLIST_ONLY = 3, VIDEO = 5;

    /** A tip for the babies aged from..to months: category, title, teaser, body. */
    private static class Tip {
        /**
         * Each time the tip is picked, these four go into a new article artifact.
         */
        final String category, title, teaser, body;
        /**
         * An inclusive month range: a tip is offered in month m when from <= m <= to, so "Milk at
         * one", with 11 to 11, appears only in the last month.
         */
        final int from, to;

        /**
         * Takes the month range between category and title, unlike the order of the fields.
         */
        Tip(String category, int from, int to, String title, String teaser, String body) {
            this.category = category;
            this.from = from;
            this.to = to;
            this.title = title;
            this.teaser = teaser;
            this.body = body;
        }
    }

    /**
     * Several tips, such as "Back to sleep", span months 0 to 11, so every month's pool holds at
     * least one tip, which the modulo in generate needs to avoid dividing by zero.
     */
    private static final Tip[] TIPS = {
        new Tip("Sleep", 0, 11, "Back to sleep", "Always put your baby to sleep on her back.",
            "Use a firm, flat mattress with a fitted sheet and nothing else in the crib: no pillows, bumpers, blankets or toys. Share a room, not a bed, for at least the first six months."),
        new Tip("Feeding", 0, 2, "Feeding cues", "Watch for hunger cues before crying starts.",
            "Rooting, lip smacking and hands to the mouth all mean your baby is ready to eat. Crying is a late sign of hunger, and a crying baby is harder to latch."),
        new Tip("Feeding", 0, 3, "Is your baby getting enough?", "Count the wet and dirty diapers.",
            "After the first week, six or more wet diapers a day and steady weight gain are good signs. Your doctor checks the weight at every visit."),
        new Tip("Health", 0, 1, "Umbilical cord care", "Keep the stump clean and dry.",
            "Fold the diaper below the stump so it can air out, and give sponge baths until it falls off. Call the doctor if redness spreads or you see pus."),
        new Tip("Health", 0, 2, "Fever in a young baby", "A temperature of 100.4 F (38 C) or higher needs a call.",
            "In a baby under three months any fever is a reason to call your doctor right away, day or night. A rectal thermometer gives the most accurate reading."),
        new Tip("Play", 0, 4, "Tummy time", "Put your baby on her tummy a few times a day while she is awake.",
            "Tummy time builds the neck, shoulder and arm muscles she needs to roll and crawl. Start with a minute or two on your chest and build up."),
        new Tip("Development", 0, 3, "Talk to your baby", "Narrate your day in a warm voice.",
            "Babies learn language by hearing it long before they speak. Name what you see and pause to let your baby answer with coos."),
        new Tip("You", 0, 2, "Baby blues", "Mood swings in the first two weeks are common.",
            "Feeling weepy or overwhelmed after the birth usually passes within two weeks. If sadness lasts longer or you feel hopeless, talk to your doctor: postpartum depression is common and treatable."),
        new Tip("You", 0, 11, "Accept help", "Say yes when friends offer to help.",
            "Let others cook, shop or hold the baby while you nap or shower. Caring for yourself helps you care for your baby."),
        new Tip("Health", 0, 11, "Clean hands", "Wash your hands before you handle your baby.",
            "Ask visitors to do the same and to stay away when they are sick. Young babies catch colds easily."),
        new Tip("Sleep", 0, 3, "Swaddling", "A snug swaddle can calm a newborn.",
            "Keep the wrap loose around the hips so the legs can bend, and always lay a swaddled baby on her back. Stop swaddling once she tries to roll."),
        new Tip("Development", 0, 3, "Soothing a crying baby", "Try rocking, shushing and a snug hold.",
            "Walk, sway or hum while you hold her close. If you feel frustrated, lay her safely on her back in the crib and take a few minutes for yourself."),
        new Tip("Safety", 0, 11, "Car seat basics", "Use a rear-facing car seat in the back seat on every ride.",
            "The harness should be snug, with the chest clip at armpit level. Keep your baby rear-facing as long as the seat allows."),
        new Tip("Health", 0, 5, "Vitamin D", "Breastfed babies need a vitamin D supplement.",
            "Doctors usually recommend 400 IU a day from the first days of life for babies who drink breast milk. Ask whether your formula-fed baby needs one."),
        new Tip("Feeding", 0, 5, "Burping", "Burp your baby during and after feeds.",
            "Hold her upright on your shoulder, or sit her on your lap with her chin supported, and pat her back gently."),
        new Tip("Health", 0, 4, "Diaper rash", "Change diapers often and let the skin air dry.",
            "A thick layer of zinc oxide cream protects sore skin. A rash that does not improve in a few days needs a doctor's look."),
        new Tip("Sleep", 1, 6, "Day and night", "Help your baby learn the difference between day and night.",
            "Keep daytime feeds bright and chatty and night feeds dim and quiet. Daylight helps set her internal clock."),
        new Tip("Development", 1, 5, "Face time", "Your face is your baby's favorite toy.",
            "Get close, make expressions and wait for her to copy you. These back-and-forth moments build social skills."),
        new Tip("Play", 1, 6, "Bold patterns", "Young babies love bold, high-contrast pictures.",
            "Black-and-white patterns hold her attention while color vision develops. Move a toy slowly from side to side and let her follow it."),
        new Tip("Health", 1, 11, "Well-baby visits", "Keep up with the regular checkups.",
            "Checkups track growth and development and keep vaccines on schedule. Write your questions down before each visit."),
        new Tip("You", 1, 11, "Sleep when you can", "Rest whenever your baby naps.",
            "Broken nights add up. Leave chores for later and lie down when the baby sleeps, even for twenty minutes."),
        new Tip("Sleep", 2, 8, "Bedtime routine", "Start a simple bedtime routine.",
            "A bath, a feed, a song and a book in the same order every night tell your baby that sleep is coming. Put her down drowsy but awake."),
        new Tip("Play", 2, 7, "Reach and grab", "Offer toys just within reach.",
            "Rattles and soft rings she can grasp build hand-eye coordination. Let her work at it a little before you help."),
        new Tip("Safety", 2, 11, "Hands on", "Keep a hand on your baby on any raised surface.",
            "Babies roll without warning, even before you have seen them do it. Change diapers on the floor if you need to step away."),
        new Tip("Health", 2, 11, "Vaccines", "Vaccines protect your baby from serious diseases.",
            "Routine shots are given at the 2, 4, 6 and 12 month visits, among others. Mild fussiness or a low fever afterwards is common."),
        new Tip("Development", 3, 8, "Read together", "It is never too early to read aloud.",
            "Sturdy board books with bright pictures are good for looking and chewing. Reading together builds vocabulary."),
        new Tip("Feeding", 3, 5, "Milk is enough", "Breast milk or formula is all your baby needs for now.",
            "Most babies are ready for solids around six months. Cereal in a bottle does not help a baby sleep longer and can cause choking."),
        new Tip("Safety", 3, 11, "Choking hazards", "Keep small objects out of reach.",
            "Anything that fits through a toilet-paper tube can choke a baby. Check the floor for coins, buttons and button batteries."),
        new Tip("Health", 3, 11, "Sun protection", "Keep young babies out of direct sun.",
            "Use shade, hats and light clothing. After six months, put sunscreen on all exposed skin."),
        new Tip("You", 3, 11, "Back to work", "Plan your return to work early.",
            "Visit child care options, do a trial run and, if you are breastfeeding, practice with a pump and bottle a few weeks ahead."),
        new Tip("Sleep", 4, 11, "Sleep regressions", "Sleep may fall apart for a while.",
            "New skills like rolling and crawling often upset sleep for a week or two. Stick with your routine and it usually settles."),
        new Tip("Health", 4, 11, "Teething", "Teething can start any time now.",
            "Drooling, chewing and fussiness are common signs. A chilled teething ring or a clean finger on the gums can help."),
        new Tip("Play", 4, 9, "Mirror play", "Babies love mirrors.",
            "An unbreakable mirror lets your baby watch the faces she makes. Name her eyes, nose and mouth as she looks."),
        new Tip("Development", 4, 8, "Sitting up", "Help your baby practice sitting.",
            "Sit her in the circle of your legs or with pillows around her so she can work on her balance safely."),
        new Tip("Feeding", 5, 7, "Ready for solids?", "Look for signs of readiness, not a date.",
            "Your baby should hold her head steady, sit with support, show interest in food and no longer push everything out with her tongue."),
        new Tip("Safety", 5, 11, "Babyproofing", "Get down to your baby's level and look around.",
            "Cover outlets, anchor furniture to the wall and move cords and cleaning products out of reach. Put gates at the stairs."),
        new Tip("Development", 5, 9, "Floor time", "Give your baby plenty of time on the floor.",
            "A blanket on the floor lets her roll, pivot and get ready to crawl. Bouncers and seats are fine in short doses."),
        new Tip("Feeding", 6, 11, "First foods", "Start with smooth, single foods.",
            "Iron-rich foods like pureed meat and iron-fortified cereal are good first choices. Offer a new food every few days."),
        new Tip("Feeding", 6, 11, "Allergenic foods", "Introduce common allergens early.",
            "Peanut, egg and other allergenic foods can be offered in baby-safe forms once solids are going well. Ask your doctor first if your baby has severe eczema."),
        new Tip("Feeding", 6, 11, "Sips from a cup", "Offer small sips of water in an open cup.",
            "A few sips of water with meals helps your baby learn to drink from a cup. Juice is not needed."),
        new Tip("Feeding", 6, 11, "No honey yet", "Do not give honey before the first birthday.",
            "Honey can carry spores that cause infant botulism, a serious illness. That includes honey baked into foods."),
        new Tip("Play", 6, 11, "Peekaboo", "Play peekaboo and hide-and-find games.",
            "Hiding a toy under a cloth teaches that things still exist when she cannot see them."),
        new Tip("Development", 6, 11, "Stranger anxiety", "Clinging to you around new faces is normal.",
            "Let new people approach slowly while she sits on your lap. It shows a healthy attachment to you."),
        new Tip("Sleep", 6, 11, "Night wakings", "Many babies still wake at night.",
            "If your baby is growing well, try comforting her without a feed and let her settle back to sleep on her own."),
        new Tip("Health", 6, 11, "Brushing teeth", "Clean the first teeth twice a day.",
            "Use a soft infant toothbrush and a smear of fluoride toothpaste the size of a grain of rice."),
        new Tip("Feeding", 7, 11, "Finger foods", "Let your baby feed herself.",
            "Soft pieces of banana, avocado, cooked vegetables and pasta make good finger foods. Avoid whole grapes, nuts and popcorn."),
        new Tip("Development", 7, 11, "Babble back", "Answer your baby's babble.",
            "When she says ba-ba-ba, say it back, then add a real word. Taking turns teaches the rhythm of conversation."),
        new Tip("Safety", 7, 11, "Bath safety", "Stay within arm's reach at bath time.",
            "A baby can drown in an inch of water in seconds. Never leave her alone in the bath, not even in a bath seat."),
        new Tip("Play", 8, 11, "Stack and dump", "Give her containers and blocks.",
            "Putting things in, dumping them out and knocking towers down teach cause and effect."),
        new Tip("Development", 8, 11, "Separation anxiety", "Say a short, warm goodbye.",
            "Sneaking out can make parting harder. A quick goodbye routine and a happy return teach her that you always come back."),
        new Tip("Safety", 8, 11, "Poison safety", "Lock away medicines and cleaners.",
            "Save the poison help number in your phone, and never store chemicals in food or drink containers."),
        new Tip("Development", 9, 11, "Point and wave", "Point, wave and clap together.",
            "Gestures come before words. When your baby points, name what she is pointing at."),
        new Tip("Play", 9, 11, "Push toys", "A sturdy push toy supports new walkers.",
            "A stable wagon she pushes is safer than a seated baby walker, which can tip over or roll down stairs."),
        new Tip("Feeding", 9, 11, "Family meals", "Eat together when you can.",
            "At the table your baby watches and copies how you eat. Offer mashed or chopped versions of your meal."),
        new Tip("Development", 10, 11, "First words", "First words often come around the first birthday.",
            "Any sound she uses for one thing, like ba for ball, counts. Keep talking, reading and singing."),
        new Tip("Health", 10, 11, "Shoes can wait", "Barefoot is best for new walkers.",
            "Going barefoot indoors builds balance and foot strength. Outside, choose soft, flexible shoes."),
        new Tip("Feeding", 11, 11, "Milk at one", "Whole cow's milk can start at 12 months.",
            "Around the first birthday whole milk can replace formula. Offer it in a cup, about two to three cups a day."),
    };

    /** Month overviews, one a month: title and body. */
    private static final String[][] OVERVIEWS = {
        {"Your newborn", "Newborns sleep 14 to 17 hours a day in short stretches and feed 8 to 12 times in 24 hours. They see best at about the distance to your face during a feed."},
        {"Your baby at 1 month", "Many babies now lift their head briefly during tummy time and follow a face with their eyes. The first social smiles often come around six weeks."},
        {"Your baby at 2 months", "Your baby may coo, smile back at you and hold her head up a little longer. The two-month checkup usually brings the first routine vaccines."},
        {"Your baby at 3 months", "Head control is steadier, and many babies push up on their forearms. Your baby may bat at toys and laugh out loud."},
        {"Your baby at 4 months", "Rolling from tummy to back often comes first. Babies reach for toys and bring everything to the mouth."},
        {"Your baby at 5 months", "Many babies roll both ways and sit with support. Babbling with sounds like ba and da begins, and she turns to her name."},
        {"Your baby at 6 months", "Most babies are ready to start solid foods alongside breast milk or formula. Many sit briefly without support."},
        {"Your baby at 7 months", "Your baby may sit steadily, rock on hands and knees and pass toys from hand to hand. She may cling to you around new faces."},
        {"Your baby at 8 months", "Crawling, scooting or rolling gets your baby where she wants to go. She knows hidden things still exist, which makes peekaboo a hit."},
        {"Your baby at 9 months", "Many babies pull to stand and cruise along furniture. The pincer grasp lets her pick up small pieces of food."},
        {"Your baby at 10 months", "Your baby may wave bye-bye, point and understand simple words like no and ball. She copies your gestures and sounds."},
        {"Your baby at 11 months", "Standing alone and first steps may come now or in the months ahead; both are normal. She may say mama or dada with meaning."},
    };

    /** Checklist items, one pair a month: type 2 title and teaser, then a type 3 title. */
    private static final String[][] CHECKLIST_ITEMS = {
        {"Schedule the first checkup", "Most babies see the doctor a few days after birth.", "Add your baby to your health insurance"},
        {"Book the 2-month checkup", "Routine vaccines usually start at this visit.", "Order copies of the birth certificate"},
        {"Plan child care", "Good child care can have a long waiting list.", "Name a guardian in your will"},
        {"Book the 4-month checkup", "Bring your list of questions.", "Stock up on board books"},
        {"Check the crib", "Fixed sides and a snug mattress, nothing loose inside.", "Lower the crib mattress"},
        {"Book the 6-month checkup", "Ask about starting solids.", "Buy a high chair"},
        {"Babyproof the house", "Outlets, cords, stairs and cabinets.", "Buy a soft baby toothbrush"},
        {"Anchor furniture to the wall", "Dressers and TVs can tip onto a climbing baby.", "Save the poison help number"},
        {"Book the 9-month checkup", "A developmental screening is often done now.", "Put gates at the stairs"},
        {"Take an infant CPR class", "Knowing what to do in an emergency brings peace of mind.", "Check the car seat limits"},
        {"Plan the first birthday", "Keep it short and small; naps still matter.", "Find a dentist for the first visit"},
        {"Book the 12-month checkup", "Vaccines and a lead screening are often due.", "Switch to whole milk in a cup"},
    };

    /** Videos in months 0, 2, 4, 6, 8 and 10: title and teaser. */
    private static final String[][] VIDEOS = {
        {"How to swaddle", "A snug wrap in five steps."},
        {"Tummy time moves", "Fun positions for a stronger neck."},
        {"Baby massage", "Gentle strokes to calm and connect."},
        {"Starting solids", "First spoonfuls, step by step."},
        {"Babyproofing walk-through", "Room by room with a safety expert."},
        {"First steps", "How to help a new walker."},
    };

    /** Article and checklist pages by artifact id. */
    private final Map<Long, String> pages = new LinkedHashMap<Long, String>();
    /**
     * Video artifacts in the order they are made; each one's index picks its thumbnail color.
     */
    private final List<Artifact> videos = new ArrayList<Artifact>();
    /**
     * Shared by every artifact made through artifact, so ids start at 1001 and never repeat within
     * a run; they key both pages and the thumbnail file names.
     */
    private long nextId = 1001;

    /**
     * Artifacts are created in day order, so ids, pages and videos all follow the calendar; files
     * are written only at the end, from what the loops collected.
     */
    @Test
    public void generate() throws Exception {
        BabyStageContent content = new BabyStageContent();
        // Not reset per month, so the rotation carries on across months: month 0 has 16 tips and
        // uses turns 0 to 29, so month 1, with 21 tips, starts at 30 % 21 = 9.
        int tipTurn = 0;
        for (int m = 0; m < 12; m++) {
            List<Tip> tips = new ArrayList<Tip>();
            // Keeps the order of TIPS, so the rotation visits a month's tips in table order.
            for (Tip tip : TIPS) {
                if (tip.from <= m && m <= tip.to) {
                    tips.add(tip);
                }
            }
            Month month = new Month();
            // sortOrder counts months from 0 while stageId counts from 1, so month 0 is stage 1
            // and month 11 is stage 12.
            month.setSortOrder(m);
            month.setStageId(m + 1);
            // Eleven months of 31 days plus one of 28 give 369 days in all.
            int days = m < 11 ? 31 : 28;
            for (int d = 0; d < days; d++) {
                Day day = new Day();
                // Days are numbered from 1, so d == 3 below is the fourth day of the month.
                day.setSortOrder(d + 1);
                if (d == 0) {
                    // The month's overview fills the first day instead of a tip.
                    String body = OVERVIEWS[m][1];
                    // The teaser is the body up to and including the period of the first ". ", so
                    // month 0's teaser ends at "24 hours."; being a prefix of the body, it adds no
                    // intro paragraph in article. A body without ". " would give indexOf -1 and an
                    // empty teaser.
                    day.addArtifact(article(ARTICLE, "Development", OVERVIEWS[m][0], body.substring(0, body.indexOf(". ") + 1), body));
                } else {
                    // The post-increment uses this turn and moves on; the modulo wraps the turn
                    // within this month's pool.
                    Tip tip = tips.get(tipTurn++ % tips.size());
                    day.addArtifact(article(ARTICLE, tip.category, tip.title, tip.teaser, tip.body));
                }
                // The fourth day carries a type 2 checklist item whose teaser also serves as its
                // body, so article adds no intro paragraph.
                if (d == 3) {
                    String[] item = CHECKLIST_ITEMS[m];
                    day.addArtifact(article(CHECKLIST, "Checklist", item[0], item[1], item[1]));
                } else if (d == 17) {
                    String[] item = CHECKLIST_ITEMS[m];
                    day.addArtifact(article(CHECKLIST_ONLY, "Checklist", item[2], null, "Tick it off when it is done."));
                } else if (d == 10 && m % 2 == 0) {
                    day.addArtifact(video(VIDEOS[m / 2][0], VIDEOS[m / 2][1]));
                }
                month.addDay(day);
            }
            content.addCalendarContainer(month);
        }
        content.setBaseHostName(HOST);
        content.enhance(HOST);
        // A false result fails the run here, before any output file is opened.
        assertTrue(content.validate());

        // Relative paths resolve against the working directory, so the run has to start in the
        // directory that holds src/main; the stream replaces any existing file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("src/main/res/raw/my_baby_today_calendar"))) {
            out.writeObject(content);
        }
        // The host is part of the name, html-en_US.zip here.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("src/main/assets/html-" + HOST + ".zip"))) {
            // pages is a LinkedHashMap, so entries come out in insertion order, which is ascending
            // id order.
            for (Map.Entry<Long, String> page : pages.entrySet()) {
                // Named by artifact id, e.g. 1001.html for the month 0 overview, the first
                // artifact made.
                ZipEntry entry = new ZipEntry(page.getKey() + ".html");
                entry.setTime(0); // the same bytes on every run
                zip.putNextEntry(entry);
                // Pages are stored as UTF-8 bytes.
                zip.write(page.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        File thumbnails = new File("src/main/assets/images/thumbnails");
        // Creates any missing parent directories; an existing folder is left as it is.
        thumbnails.mkdirs();
        for (int i = 0; i < videos.size(); i++) {
            // A 32 by 24 image filled with one solid color per video.
            BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 32; x++) {
                for (int y = 0; y < 24; y++) {
                    // Each step lowers red and green by 0x10 and keeps blue: i = 0 gives 0xF4B6C2,
                    // i = 1 gives 0xE4A6C2 and i = 5, the last of six videos, gives 0xA466C2, so
                    // no channel borrows from its neighbour.
                    image.setRGB(x, y, 0xF4B6C2 - i * 0x101000);
                }
            }
            // Named after the video's id, matching the last segment of its mThumbnail url with
            // .png in place of .jpg.
            ImageIO.write(image, "png", new File(thumbnails, "video-" + videos.get(i).getId() + ".png"));
        }
    }

    /**
     * Creates an article or checklist artifact and stores its HTML page in pages under the new id;
     * types 2 and 3 both get the kind string "checklist".
     */
    private Artifact article(int artifactType, String category, String title, String teaser, String body) throws Exception {
        Artifact a = artifact(artifactType, artifactType == ARTICLE ? "article" : "checklist", category, title, teaser);
        // The teaser becomes its own first paragraph only when it is not null and the body does
        // not already start with it; overviews and type 2 items pass a teaser that begins their
        // body, so they get none.
        String intro = teaser == null || body.startsWith(teaser) ? "" : "<p>" + teaser + "</p>";
        // The page is a title heading followed by an article_body element that holds the optional
        // intro and the body as paragraphs.
        pages.put(a.getId(), "<html><body><h2>" + title + "</h2><article_body>" + intro + "<p>" + body
                + "</p></article_body></body></html>");
        return a;
    }

    /**
     * Builds a video artifact, sets its two video-only fields by reflection and records it in
     * videos for the thumbnail step.
     */
    private Artifact video(String title, String teaser) throws Exception {
        // The id taken here feeds both fields below: mVideoInfo is 4000000000000 plus the id, as a
        // string, so an id of 1011 gives 4000000001011, and the thumbnail url ends in
        // video-<id>.jpg.
        Artifact a = artifact(VIDEO, "video", "Video", title, teaser);
        set(a, "mVideoInfo", Long.toString(4000000000000L + a.getId()));
        // DayListItem loads images/thumbnails/<last segment of this url, .jpg as .png>.
        set(a, "mThumbnail", ContentBaseHost.en_US.getContentBaseHostUrl() + "/images/video-" + a.getId() + ".jpg");
        // Has to be recorded here, because generate draws thumbnails only from this list.
        videos.add(a);
        return a;
    }

    /**
     * Common setup for every artifact: takes the next id and sets the kind string by reflection,
     * then fills the rest through the public field and setters.
     */
    private Artifact artifact(int artifactType, String type, String category, String title, String teaser) throws Exception {
        Artifact a = new Artifact();
        set(a, "mId", nextId++);
        set(a, "mType", type);
        // The numeric type code goes into this public field, while mType holds the kind string.
        a.artifactType = artifactType;
        a.setCategory(category);
        a.setTitle(title);
        a.setTeaser(teaser);
        return a;
    }

    /** Artifact has no setters for these: they come only from the content file. */
    private static void set(Artifact a, String field, Object value) throws Exception {
        // getDeclaredField looks only at Artifact itself, not its superclasses, and throws
        // NoSuchFieldException when the name does not match, which stops the run.
        Field f = Artifact.class.getDeclaredField(field);
        // Lets set reach the field even where its access modifier would block reflective access.
        f.setAccessible(true);
        // The value has to suit the field's type, or set throws IllegalArgumentException; nextId++
        // arrives here boxed as a Long.
        f.set(a, value);
    }
}
