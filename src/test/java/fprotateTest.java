/*
 * Tests the fprotate applet by acting as its host: the class is both stub and context, so each
 * parameter, image load, status message and document the applet asks for passes through it. Before
 * each test two 40 by 20 PNGs are written to a temporary folder that also serves as the document
 * base. start() builds a fresh applet in a shown frame from a parameter map. shows() repeatedly
 * paints it offscreen, mouse() sends it events, and m_shown and m_status record what it asked for.
 * close() runs after each test and at the start of every start(), so no earlier applet is left
 * running.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Plays the applet's host: the test is the AppletStub and AppletContext that fprotate is given.
public class fprotateTest implements AppletStub, AppletContext {

   /**
    * A fresh folder for each test; the images and the document base live in it.
    */
   @Rule public TemporaryFolder m_dir = new TemporaryFolder();

   /**
    * Points at index.html in the folder, so relative names such as "page.html" resolve beside the
    * written images.
    */
   private URL                 m_docBase;
   private Map<String,String>  m_params = new HashMap<>();
   /**
    * Each showDocument call, as the URL alone or as "URL in target", in call order.
    */
   private List<String>        m_shown  = new ArrayList<>();
   /**
    * Null until the applet first calls showStatus.
    */
   private String              m_status;
   private fprotate            m_applet;
   private Frame               m_frame;

   @Before
   public void images() throws Exception {
      writeImage("red.png", Color.RED);
      writeImage("blue.png", Color.BLUE);
      // File.toURI ends a directory's URI with a slash, so index.html resolves inside the folder
      // rather than beside it.
      m_docBase = new URL(m_dir.getRoot().toURI().toURL(), "index.html");
   }

   @After
   public void close() throws Exception {
      // Null when no applet was started, as in the filter-only test.
      if (m_frame != null) {
         // stop() ends the applet's thread with Thread.stop(): wait until it sleeps, as it does
         // between images, so that it is not ended in a drawing, holding the AWT lock
         for (int i = 0; i < 1000 && !asleepOrDone(); i++)
            Thread.sleep(1);
         m_applet.stop();
         m_frame.dispose();
      }
   }

   /**
    * Finds the first thread with fprotate.run on its stack and reports whether it is in a timed
    * wait; with no such thread there is nothing left to wait for.
    */
   private static boolean asleepOrDone() {
      for (Map.Entry<Thread,StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
         for (StackTraceElement frame : t.getValue())
            if (frame.getClassName().equals("fprotate") && frame.getMethodName().equals("run"))
               return t.getKey().getState() == Thread.State.TIMED_WAITING;
      return true;
   }

   @Test
   public void rotatesTheImagesInTurn() throws Exception {
      start("time", "0", "image1", "red.png", "image2", "blue.png");
      // Red, blue, then red again shows that the rotation wraps from the last image back to the
      // first.
      assertTrue(shows(Color.RED));
      assertTrue(shows(Color.BLUE));
      assertTrue(shows(Color.RED));
   }

   @Test
   public void showsNothingWhenAnImageIsMissing() throws Exception {
      start("time", "0", "image1", "red.png", "image2", "missing.png");
      // With one image unloadable, red must not appear within the three seconds shows() waits.
      assertFalse(shows(Color.RED));
   }

   @Test
   public void eachEffectRevealsTheNextImageAndEndsOpaque() throws Exception {
      int size = 40;
      // effect, then two pixels (x, y) with the alpha each has at the first of 4 steps
      int[][] firstStep = {
         { 0,  20, 20, 255,   0,  0, 255 },   // none
         { 1,   5,  4,   0,   5, 19, 255 },   // blindsHorizontal: 4 of each slat's 16 rows open
         { 2,   4,  5,   0,  19,  5, 255 },   // blindsVertical
         { 3,  20, 20,  63,   0,  0,  63 },   // dissolve
         { 4,  20, 20,   0,   0,  0, 255 },   // boxIn: the edge first
         { 5,  20, 20, 255,   0,  0,   0 },   // boxOut: the centre first
      };
      int[] opaque = new int[size * size];
      Arrays.fill(opaque, 255);
      for (int[] c : firstStep) {
         // Step 0 of 4; the alpha array is row-major, so the pixel (x, y) is at y * size + x.
         int[] alpha = filteredAlpha(c[0], 0, size);
         assertEquals("effect " + c[0], c[3], alpha[c[2] * size + c[1]]);
         assertEquals("effect " + c[0], c[6], alpha[c[5] * size + c[4]]);
         // The last step, 3, must leave every one of the 1600 pixels fully opaque, whatever the
         // effect.
         assertArrayEquals("effect " + c[0], opaque, filteredAlpha(c[0], 3, size));
      }
   }

   @Test
   public void clickOpensTheUrlResolvedAgainstThePage() throws Exception {
      start("url", "page.html", "target", "main");
      mouse(MouseEvent.MOUSE_PRESSED);
      start("url", "page.html");
      mouse(MouseEvent.MOUSE_PRESSED);
      // No url at all, so this click must record nothing and the list ends with two entries.
      start();
      mouse(MouseEvent.MOUSE_PRESSED);
      String page = m_dir.getRoot().toURI() + "page.html";
      // The first start passed a target, so its click used the two-argument showDocument.
      assertEquals(List.of(page + " in main", page), m_shown);
   }

   @Test
   public void hoverShowsTheUrlAsStatus() throws Exception {
      start("url", "page.html");
      mouse(MouseEvent.MOUSE_ENTERED);
      // The status is the url parameter as given, not resolved against the page.
      assertEquals("page.html", m_status);
      mouse(MouseEvent.MOUSE_EXITED);
      assertEquals("", m_status);
   }

   // as a host does: the applet in a shown frame, then init() and start()
   private void start(String... params) throws Exception {
      // Stops the previous applet, so tests that start several in turn have only one thread
      // running.
      close();
      m_params.clear();
      // Every applet gets image1 by default; later pairs override it.
      m_params.put("image1", "red.png");
      // Arguments come as name, value pairs.
      for (int i = 0; i < params.length; i += 2)
         m_params.put(params[i], params[i + 1]);
      m_applet = new fprotate();
      m_applet.setStub(this);
      m_frame = new Frame();
      m_frame.add(m_applet);
      m_frame.setSize(200, 100);
      m_frame.setVisible(true);
      m_applet.init();
      m_applet.start();
   }

   // through AWT, which hands the applet its mouseDown, mouseEnter and mouseExit
   private void mouse(int id) {
      // The event sits at (5, 5) with no modifiers and a click count of 1.
      m_applet.dispatchEvent(new MouseEvent(m_applet, id, 0, 0, 5, 5, 1, false));
   }

   // paints the applet again and again for up to 3 seconds, until its centre has the colour
   private boolean shows(Color color) throws Exception {
      // Taken from the laid-out applet, which is the 200 by 100 frame less its insets.
      int w = m_applet.getWidth(), h = m_applet.getHeight();
      for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(5)) {
         // A new image each pass, so pixels from an earlier paint cannot satisfy the check.
         BufferedImage shot = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
         Graphics g = shot.getGraphics();
         g.setClip(0, 0, w, h);
         m_applet.paint(g);
         // Both sides carry alpha 0xFF, since TYPE_INT_RGB pixels read back as opaque.
         if (shot.getRGB(w / 2, h / 2) == color.getRGB())
            return true;
      }
      return false;
   }

   // the alpha of each pixel of an opaque image run through fprotatx, as applyEffect does
   private int[] filteredAlpha(int effect, int step, int size) throws Exception {
      // A black opaque image, so any alpha below 255 in the result comes from the filter.
      BufferedImage next = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
      int[] pixels = new int[size * size];
      // grabPixels blocks until the filtered pixels arrive in the default ARGB model.
      new PixelGrabber(new FilteredImageSource(next.getSource(), new fprotatx(step, 4, size, size, effect)),
                       0, 0, size, size, pixels, 0, size).grabPixels();
      for (int i = 0; i < pixels.length; i++)
         pixels[i] >>>= 24;
      return pixels;
   }

   private void writeImage(String name, Color color) throws Exception {
      BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
      Graphics g = img.getGraphics();
      g.setColor(color);
      g.fillRect(0, 0, 40, 20);
      ImageIO.write(img, "png", new File(m_dir.getRoot(), name));
   }

   // AppletStub
   public boolean isActive()                     { return true; }
   public URL getDocumentBase()                  { return m_docBase; }
   public URL getCodeBase()                      { return m_docBase; }
   /**
    * Null for a parameter that was not set, such as target or url.
    */
   public String getParameter(String name)       { return m_params.get(name); }
   /**
    * Returning this routes the applet's context calls back into the same test instance.
    */
   public AppletContext getAppletContext()       { return this; }
   public void appletResize(int width, int height) {}

   // AppletContext
   public Image getImage(URL url)                { return Toolkit.getDefaultToolkit().getImage(url); }
   public void showDocument(URL url)             { m_shown.add(url.toString()); }
   public void showDocument(URL url, String target) { m_shown.add(url + " in " + target); }
   public void showStatus(String status)         { m_status = status; }
   public AudioClip getAudioClip(URL url)        { return null; }
   public Applet getApplet(String name)          { return null; }
   public Enumeration<Applet> getApplets()       { return Collections.emptyEnumeration(); }
   public void setStream(String key, InputStream stream) {}
   public InputStream getStream(String key)      { return null; }
   public Iterator<String> getStreamKeys()       { return Collections.emptyIterator(); }
}
