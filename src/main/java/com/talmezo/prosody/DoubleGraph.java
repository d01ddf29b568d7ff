/*
 * Swing panel that plots a double array as small red dots on a black background. Indices are
 * spread evenly across the width, and the min to max range is mapped onto the height with larger
 * values drawn higher; showFrame opens one in a 640 by 480 window.
 */
package com.talmezo.prosody;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JFrame;
import javax.swing.JPanel;

/*
 *  This class generates a simple frame to graph double value arrays.
 */

public class DoubleGraph
  extends JPanel
{
  double data_[];
  double min_;
  double max_;

  public DoubleGraph( double data[], double min, double max )
  {
    data_ = data;
    min_  = min;
    max_  = max;
  }

  public static JFrame showFrame( double data[], double min, double max )
  {
    JFrame frame = new JFrame( "MTI" );
    frame.getContentPane().add( new DoubleGraph( data, min, max ) );
    frame.setSize( 640, 480 );
    frame.setLocation( 0, 0 );
    // Closing this window exits the whole JVM.
    frame.setDefaultCloseOperation( javax.swing.WindowConstants.EXIT_ON_CLOSE );
    frame.show();
    return frame;
  }

  public void paintComponent( Graphics g )
  {
    Graphics2D g2 = (Graphics2D) (g);

    g2.setColor( Color.black );
    g2.fillRect( 0, 0, getWidth(), getHeight() );

    double x_scale, y_scale;
    int i;

    // For example, a 640 pixel width with 160 values gives 4 pixels per index.
    x_scale = ((double)getWidth() / (double)data_.length);

    // When both bounds are negative, values map the same way, e.g. min -10, max -2 on 480 pixels
    // gives 60 per unit.
    if( min_ < 0.0 && max_ < 0.0 )
    {
	y_scale = ((double)getHeight() / (max_-min_));
	g2.setColor( Color.red );
	for( i = 0; i < data_.length; i++ )
	{
	    // With min 0, max 10 and a 480 pixel panel, y_scale is 48, so the value 5 maps to 240 and
	    // is drawn 240 pixels from the top; values outside min to max fall off the panel.
	    int y = (int) (y_scale * (data_[i]-min_));
	    g2.fillOval( (int) ((double)i * x_scale), getHeight()-y, 4, 4 );
	}
    }
    else
    {
	y_scale = ((double)getHeight() / (max_-min_));
	g2.setColor( Color.red );
	for( i = 0; i < data_.length; i++ )
	{
	    int y = (int) (y_scale * (data_[i]-min_));
	    g2.fillOval( (int) ((double)i * x_scale), getHeight()-y, 4, 4 );
	}
    }
  }


}
