/*
 * Runs a slideshow applet. init reads the display time, the effect name, the numbered image
 * parameters and a link. run then loads every image with a MediaTracker and loops, showing one
 * image for the display time and then moving to the next through a series of frames. For each pair
 * of images it builds an off-screen canvas large enough for both and paints the next image into
 * it. fprotatx then filters that canvas, through a FilteredImageSource, into frames whose alpha
 * reveals it step by step over the current image. The worker thread and paint share the image
 * arrays, their sizes and the current index.
 */
import java.applet.Applet;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.FilteredImageSource;
import java.net.MalformedURLException;
import java.net.URL;

public class fprotate extends Applet implements Runnable {

   /**
    * Worker thread that executes run; null when stopped, so start creates a fresh one.
    */
   private Thread          m_fprotate;
   private Graphics        m_Graphics;
   private Image[]         m_Images;
   /**
    * m_nCurrImage is the image paint and the loop show; m_nNextImage follows it and wraps to 0
    * after the last.
    */
   private int             m_nCurrImage, m_nNextImage;
   private int[]           m_nImgWidth, m_nImgHeight;
   /**
    * True only once every image loaded without error; it gates painting and lets a restarted run
    * skip reloading.
    */
   private boolean         m_fAllLoaded;

   private int	           m_numImages;
   private String[]        m_imageString;
   private URL             m_docUrl;

   /**
    * Must stay declared before m_transImage, whose initializer reads it to size the frame array.
    */
   private int             m_transitionSteps = 4;
   private Image           m_transImage1, m_transImage2;
   private Image[]         m_transImage      = new Image[m_transitionSteps];
   /**
    * Pause in milliseconds between transition frames; run sleeps only when it is positive.
    */
   private int             m_transitionTime;

   private String	   m_url = "";
   private String	   m_target = "";
   private int		   m_time = 3;
   private String	   m_effectString = "";
   private String	   m_image = "";
   /**
    * Effect code used when the parameter is absent or not recognised; 3 is dissolve.
    */
   private int		   m_effect = 3;

   private final String PARAM_time              = "time";
   private final String PARAM_effect            = "rotatoreffect";
   private final String PARAM_image             = "image";
   private final String PARAM_url               = "url";
   private final String PARAM_target            = "target";

   public void	stop() {
      // Clears the reference after stopping so a later start spawns a new thread.
      if (m_fprotate != null) {
         m_fprotate.stop();
         m_fprotate = null;
      }
   }

   public boolean mouseEnter(Event evt, int x, int y) {
      showStatus(m_url);
      return true;
   }

   public boolean mouseExit(Event evt, int x, int y) {
      showStatus("");
      return true;
   }

   /**
    * Clearing the clip area first stops a larger previous image from leaving edges around a
    * smaller one.
    */
   public void	paint(Graphics g) {
      if (m_fAllLoaded)
      {
        Rectangle r = g.getClipRect();
        g.clearRect(r.x, r.y, r.width, r.height);
        displayImage(g, m_Images[m_nCurrImage],
                 m_nImgWidth[m_nCurrImage], m_nImgHeight[m_nCurrImage]);
      }
   }

   public boolean mouseUp(Event evt, int x, int y) {
      return true;
   }

   public String[][] getParameterInfo() {
      String[][] info = {
      { PARAM_time,           "int",      "Display time in seconds" },
      { PARAM_effect,         "String",   "Transition effect"       },
      { PARAM_image+1,        "String",   "Image number 1"          },
      { PARAM_image+2,        "String",   "Image number 2"          },
      { PARAM_url,            "String",   "Url"                     },
      { PARAM_target,	      "String",   "Target frame"            }
      };
      return info;
   }

   public void	destroy() {
   }

   /**
    * Centres img in the applet: a 200-wide image in a 300-wide applet starts at (300-200)/2 = 50;
    * a larger image gets a negative offset and is clipped evenly on both sides.
    */
   private void	displayImage(Graphics g, Image img,int width,int height) {
      if (!m_fAllLoaded)
         return;
      g.drawImage(img, (size().width - width) / 2, 
		         (size().height - height) / 2,null);
   }

   public void	start() {
      if (m_fprotate == null) {
         m_fprotate = new Thread(this);
         m_fprotate.start();
      }
   }

   public String getAppletInfo() {
      return  "Name: fprotate\r\n" +
              "Author: Sample Studio\r\n" +
              "Created with Microsoft Visual J++ Version 1.1";
   }

   public boolean mouseDown(Event evt, int x, int y) {
      // Follows the link only when a url parameter was given and parsed into m_docUrl; an empty
      // target opens it in the current frame.
      if (!m_url.equalsIgnoreCase("") && m_docUrl != null) {
	if (m_target.equalsIgnoreCase(""))
	  getAppletContext().showDocument(m_docUrl);
	else
	  getAppletContext().showDocument(m_docUrl, m_target);
      }
      return true;
   }

   public void	run() {

      int		imgWidth, imgHeight;
      int		imgXStart, imgYStart;
      int		w, h;

      // Every start of the thread begins again at the first image.
      m_nCurrImage = 0;

      //---first time only---------------------------------------
      if (!m_fAllLoaded)
      {
         repaint();
         m_Graphics = getGraphics();
         m_Images   = new Image[m_numImages];
         m_nImgWidth   = new int[m_numImages];
         m_nImgHeight  = new int[m_numImages];
         MediaTracker tracker = new MediaTracker(this);

         for (int i = 0; i < m_numImages; i++)
         {
            // Image names resolve against the document base, as the link does in init.
            m_Images[i] = getImage(getDocumentBase(), m_imageString[i]);
            tracker.addImage(m_Images[i], 0);
         }
         try {
            // Blocks until every image has loaded or failed; an interrupt leaves m_fAllLoaded
            // false, so the thread ends below.
            tracker.waitForAll();
            m_fAllLoaded = !tracker.isErrorAny();
         } catch (InterruptedException e) {}

         // On any load error the thread ends and paint keeps drawing nothing.
         if (!m_fAllLoaded)
         {
            stop();
            return;
         }
         for (int i = 0; i < m_numImages; i++)
         {
            // Sizes are read only after loading finished, so they are known values.
            m_nImgWidth [i] = m_Images[i].getWidth(this);
            m_nImgHeight[i] = m_Images[i].getHeight(this);
         }
      }
      else {
         repaint();
      }

      while (true)
      {
        try {
         while (true)
         {
            //---first image---------------------------------------
            imgWidth = m_nImgWidth[m_nCurrImage];
            imgHeight = m_nImgHeight[m_nCurrImage];
            imgXStart = (size().width - imgWidth) / 2;
            imgYStart = (size().height - imgHeight) / 2;

            //---next image---------------------------------------
            m_nNextImage = m_nCurrImage + 1;
            // With 3 images, index 2 gives 3, which wraps back to 0.
            if (m_nNextImage == m_numImages)
               m_nNextImage = 0;
            w = m_nImgWidth[m_nNextImage];
            h = m_nImgHeight[m_nNextImage];
            int xNext = (size().width - w) / 2;
            int yNext = (size().height - h) / 2;

            //---transition image---------------------------------------
            w = Math.max(imgWidth, w);
            h = Math.max(imgHeight, h);
            int xTrans = (size().width - w) / 2;
            int yTrans = (size().height - h) / 2;
            m_transImage1 = createImage(w, h);
            Graphics pg = m_transImage1.getGraphics();
            pg.drawImage(m_Images[m_nCurrImage], 
		    imgXStart - xTrans, imgYStart - yTrans,null);

            //---creates the transition images---------------------------------------
            int numTransImages = m_transitionSteps;
            // With no effect a single opaque frame replaces the image at once.
            if (m_effect == 0)
            {
	      numTransImages = 1;
            }

            // Placeholders for the frame slots; applyEffect replaces each one below.
            for (int i = 0; i < numTransImages; i++)
            {
	      m_transImage[i] = createImage(w, h);
            }
            m_transImage2 = createImage(w, h);
            pg = m_transImage2.getGraphics();
            pg.drawImage(m_Images[m_nNextImage], 
		    xNext - xTrans, yNext - yTrans,null);

            //---draw the initial image---------------------------------------
            displayImage(m_Graphics, m_transImage1, w, h); 

            //---create the actual progressive transition images---------------------------------------
            for (int i = 0; i < numTransImages; i++)
	      applyEffect(i, m_transitionSteps, w, h, m_effect);

            //---displays the initial image for a while---------------------------------------
            int t = m_time * 1000;
            if (m_time == 0)
               t = 50;
            Thread.sleep(t);

            //---transitions from initial to next image--------------------------------------
            for (int i = 0; i < numTransImages; i++)
            {
	      displayImage(m_Graphics, m_transImage[i], w, h);
      	      if (m_transitionTime > 0)
   	         Thread.sleep(m_transitionTime);
            }

            m_nCurrImage = m_nNextImage;
         }
        }
        catch (InterruptedException e){stop();}
      }
  }

   public void	init() {
      String chTime= getParameter(PARAM_time);
      if(chTime	!= null) {
         // A value that is not an integer makes parseInt throw NumberFormatException.
         m_time = Integer.parseInt(chTime);
      }

      String sz = getParameter(PARAM_effect);
      if (sz != null)
         m_effectString = sz;

      // "none" sets 0; the chain below leaves it untouched because none of its names match.
      if (m_effectString.equalsIgnoreCase("none"))
         m_effect = 0;

      if (m_effectString.equalsIgnoreCase("blindsHorizontal"))
         m_effect = 1;
      else if (m_effectString.equalsIgnoreCase("blindsVertical"))
         m_effect = 2;
      else if (m_effectString.equalsIgnoreCase("dissolve"))
         m_effect = 3;
      else if (m_effectString.equalsIgnoreCase("boxIn"))
         m_effect = 4;
      else if (m_effectString.equalsIgnoreCase("boxOut"))
         m_effect = 5;

      m_numImages = 0;
      // Reads image1, image2, and so on up to image99 in order, stopping at the first missing
      // number; image1 and image3 without image2 yield one image.
      m_imageString = new String[100];
      for (int i = 1; i <= 99; i++)
      {
         sz = getParameter(PARAM_image+String.valueOf(i));
         if (sz == null)
            break;
         m_imageString[m_numImages++] = sz;
      }

      sz = getParameter(PARAM_url);
      if (sz != null)
         m_url = sz;

      sz = getParameter(PARAM_target);
      if (sz != null)
	 m_target = sz;

      try {
         // Resolves the link against the page; a malformed value leaves m_docUrl null, and clicks
         // then do nothing.
         m_docUrl = new URL(getDocumentBase(), m_url);
      } catch (MalformedURLException e) {}
   }

   /**
    * Builds frame i of n by filtering the next-image canvas through fprotatx; the alpha of each
    * pixel decides whether it covers the image already on screen.
    */
   public void applyEffect(int i, int n, int w, int h, int effect) 
   {
      fprotatx filter = new fprotatx(i, n, w, h, effect);
      FilteredImageSource producer = new FilteredImageSource(
		   m_transImage2.getSource(), filter);
      m_transImage[i] = createImage(producer);
   }
}
