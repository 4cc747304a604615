package com.velsavia.apps.jim;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An {@link ActionListener} that can be called when a {@link BaseViewerFrame}
 * is to be redisplayed, essentially to overlay the specified {@link ProfilesDialog}.
 * The action performed simply causes the {@link BaseViewerFrame} to repaint
 * itself, and in doing so allow the specified {@link ProfilesDialog} to
 * re-compute and overlay itself.
 * 
 */
final class PaneRepaintListener implements ActionListener
{

	private final BaseViewerFrame pane;
	private final ProfilesDialog target;
	
	/**
	 * Constructor.
	 * 
	 * @param pane the {@link BaseViewerFrame} to be repainted.
	 * @param t the {@link ProfilesDialog} to be rendered 
	 * within the <code>BaseViewerFrame</code>.
	 */
	public PaneRepaintListener(final BaseViewerFrame pane,
							   final ProfilesDialog t)
	{
		this.pane = pane;
		this.target = t;
	}

	/**
	 * Called when the pane is to be repainted.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Nothing happens when there is no pane or overlay pane.
		if (this.pane != null)
		{
			if (this.pane.overlayPane != null)
			{
				Rectangle imageBounds = this.pane.overlayPane.getOverlayBounds();
				// A null bounds skips the repaint, but the dialog is still attached and
				// redisplayed.
				if (imageBounds != null)
					this.pane.displayArea.getComponent().repaint(imageBounds);
				this.pane.overlayPane.setProfilesDialog(this.target);
				// target must be non-null, as it is dereferenced here unchecked.
				this.target.redisplay();
			}
		}

	} // method actionPerformed

} // class PaneRepaintListener
