/*
 * Computes one transition frame as an RGBImageFilter. The constructor turns frame index i of n and
 * the canvas size into per-effect thresholds. filterRGB keeps each pixel's colour and sets its
 * alpha to opaque, transparent or a uniform partial value. For effects 0 to 5 the frame with i =
 * n-1 is fully opaque.
 */
import java.awt.image.RGBImageFilter;

class fprotatx extends RGBImageFilter {

  private int m_i, m_n;
  private int m_w, m_h;
  private int m_effect;
  private int m_alpha;
  private int m_rowsPerSlat;
  private int m_colsPerSlat;
  private int m_slatPosition;
  private int m_xc;
  private int m_yc;
  private int m_xl;
  private int m_xr;
  private int m_yt;
  private int m_yb;
  private int m_maxDist;

  public int filterRGB(int x, int y, int rgb) 
  {
      int mask;
      switch( m_effect )
      {
      case 0:   // none
         mask = 0xFF000000;
         break;

      case 1:   // blindsHorizontal
       {
         // With n 4 and i 1 the position is 2*16/4 = 8, so the first 8 rows of each 16-row band
         // are opaque.
         if ((y % m_rowsPerSlat) < m_slatPosition)
         {
	    mask = 0xFF000000;
         }
         else
         {
	    mask = 0x00000000;
         }
         break;
       }
      
      case 2:   // blindsVertical
      {
         if ((x % m_colsPerSlat) < m_slatPosition)
	 {
	    mask = 0xFF000000;
         }
	 else 
	 {
	    mask = 0x00000000;
	 }
	 break;
	  }
      
      case 3:   // dissolve
         // Uniform alpha; with n 4 and i 0 it is 255/4 = 63.
         mask = ( m_alpha << 24 );
         break;
    
      case 4:   // boxIn
       {
         // The transparent box shrinks as i grows. For w 100, n 4 and i 0: xc 50, xl 12, xr 88, so
         // only a 12-pixel border is opaque and the image closes in from the edges.
         if ((x > m_xl) && 
	     (x < m_xr) && 
	     (y > m_yt) && 
	     (y < m_yb))
         {
	    mask = 0x00000000;
         }
         else
         {
	    mask = 0xFF000000;
         }
         break;
       }
      
      case 5:   // boxOut
       {
         // The opaque box grows as i grows. For w 100, n 4 and i 0: xl 37 and xr 63, so the image
         // spreads from the centre.
         if ((x >= m_xl) && (x <= m_xr) && (y >= m_yt) && (y <= m_yb))
	 {
	    mask = 0xFF000000;
	 }
	 else 
	 {
	    mask = 0x00000000;
         }
	 break;
       }

      default:
         mask = 0x00000000;
         break;
    }
    // Keeps the red, green and blue bits and replaces the alpha byte with the mask.
    return mask | (rgb & 0xFFFFFF);
  }

  public fprotatx( int i, int n, int w, int h, int effect) {
    // The result depends on pixel position, so it cannot be applied to a colour table alone.
    canFilterIndexColorModel = false;  
    m_i = i;
    m_n = n;
    m_w = w;
    m_h = h;
    m_effect = effect;
    m_xc = m_w / 2;
    m_yc = m_h / 2;
    
    if (m_effect == 1)
    {
      m_rowsPerSlat = 16;
      m_slatPosition = (((m_i + 1) * m_rowsPerSlat) / m_n);
    }
    
    if (m_effect == 2)
    {
      m_colsPerSlat = 16;
      m_slatPosition = (((m_i + 1) * m_colsPerSlat) / m_n);
    }

    // Computed for every effect but read only by dissolve.
    m_alpha = ((m_i + 1) * 255) / m_n;
    
    if (m_effect == 4)
    {
      m_xl = m_xc * (m_i + 1) / m_n;
      m_yt = m_yc * (m_i + 1) / m_n;
      m_xr = m_w - m_xl;
      m_yb = m_h - m_yt;
    }

    if (m_effect == 5)
    {
      m_xl = m_xc * (m_n - m_i - 1) / m_n;
      m_yt = m_yc * (m_n - m_i - 1) / m_n;
      m_xr = m_w - m_xl;
      m_yb = m_h - m_yt;
    }
  }
}
