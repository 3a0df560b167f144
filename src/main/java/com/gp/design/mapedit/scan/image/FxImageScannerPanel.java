/*
 * Lets the user split an image's distinct colors into a black set and a white set, shows a
 * two-tone preview, and on confirmation runs a pixel scan whose output fills a new map item. scan
 * prepares the shared static scanner with the image and the result item, builds the panel from it,
 * and opens the panel in a dialog. Only when the dialog reports acceptance are the chosen black
 * colors handed to the scanner and the scan run. The top half holds two color lists with move
 * buttons between them. Every move inserts the color in sorted position in the other list and
 * redraws the preview in the bottom half from the pixel buffer passed to the scanner.
 */
package com.gp.design.mapedit.scan.image;

import com.gp.MxStringPool;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.design.mapedit.view.util.FxVerticalFlowLayout;
import com.gp.design.widget.dialog.GpDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.MemoryImageSource;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FxImageScannerPanel extends JPanel {

	/**
	 * Returns the filled item when the dialog is accepted and null otherwise. prepare must run
	 * before the panel is built, because the constructor reads the scanner's size and color set.
	 * The dialog is placed 32 pixels right of and below the component's on-screen corner, so c
	 * must be showing when this is called.
	 */
	public static FxMapItem scan(JComponent c, final Image image) {
		final FxMapItem result = new FxMapItem();
		Instance.prepare(image, result);
		final FxImageScannerPanel form = new FxImageScannerPanel(Instance);
		final Point pt = c.getLocationOnScreen();
		if (GpDialog.Open(c, form, MxStringPool
				.getString("maps.editor.BuildImageOutlines"), //$NON-NLS-1$
				pt.x + 32, pt.y + 32)) {
			// The black set is read from the panel's list after the dialog closes, so the final
			// list contents decide the scan.
			Instance.blackWhite(form.blackPixels());
			Instance.scan();
			return result;
		}
		return null;
	}

	/**
	 * Shared by every call to scan; each call prepares it again with a new image and result item.
	 */
	private static ExPixelScanner Instance = new ExPixelScanner();
	private ExPixelScanner scanner;
	private final BoardPanel board = new BoardPanel();
	private final JLabel label = new JLabel();
	/**
	 * One int per image pixel, row by row, reused for every preview refresh.
	 */
	private int[] pixels;

	public FxImageScannerPanel(final ExPixelScanner s) {
		this.setBorder(new EtchedBorder());
		this.scanner = s;
		pixels = new int[s.getWidth() * s.getHeight()];
		setLayout(new GridLayout(2, 1));
		add(board);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.CENTER);
		final JScrollPane sp = new JScrollPane(label);
		add(sp);
		board.buttonPanel.addActionListener(actionListener);
		board.init(s.collectUniqueColors());
		// The listener field is already set here, because field initializers run before the
		// constructor body. Calling it with a null event draws the first preview from the initial
		// black list.
		actionListener.actionPerformed(null);
	}

	/**
	 * Redraws the preview after each move: the current black colors go to the scanner together
	 * with the shared buffer, and a new image is built from that buffer, using the image width as
	 * the scan line length.
	 */
	private final ActionListener actionListener = new ActionListener() {
		public void actionPerformed(final ActionEvent e) {
			scanner.blackWhite(blackPixels(), pixels);
			label.setIcon(new ImageIcon(Toolkit.getDefaultToolkit()
					.createImage(
							new MemoryImageSource(scanner.getWidth(), scanner
									.getHeight(), pixels, 0, scanner.getWidth()))));
		}
	};

	/**
	 * Copies the black list's Integer entries in the order the list holds them.
	 */
	protected int[] blackPixels() {
		final int[] black = new int[board.black.getModel().getSize()];
		for (int i = 0; i < black.length; i++) {
			black[i] = ((Integer) board.black.getModel().getElementAt(i))
					.intValue();
		}
		return black;
	}

	public Dimension getPreferredSize() {
		return new Dimension(400, 300);
	}

	/**
	 * Two color lists side by side with a button column between them; init and each move keep
	 * every color in exactly one list.
	 */
	private static final class BoardPanel extends JPanel {

		private JList white = new JList();
		private JList black = new JList();
		private ButtonPanel buttonPanel = new ButtonPanel(this);
		/**
		 * Allows a selection in only one list at a time: selecting in one list clears the other.
		 * The listener detaches itself from the other list's model while clearing it, so the clear
		 * does not call back into this method. The buttons then follow: >> is enabled only while
		 * white has a selection, and << only while black does.
		 */
		private ListSelectionListener listSelectionListener = new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent e) {
				ListSelectionModel lsm = (e.getSource() == white
						.getSelectionModel() ? black : white)
						.getSelectionModel();
				lsm.removeListSelectionListener(listSelectionListener);
				lsm.clearSelection();
				lsm.addListSelectionListener(listSelectionListener);
				buttonPanel.mvl.setEnabled(white.getSelectedIndex() != -1);
				buttonPanel.mvr.setEnabled(black.getSelectedIndex() != -1);
			}
		};
		private LabeledScrollPanel whitePanel = new LabeledScrollPanel(this,
				MxStringPool.getString("maps.editor.BuildImageOutlines.white"), white); //$NON-NLS-1$
		private LabeledScrollPanel blackPanel = new LabeledScrollPanel(this,
				MxStringPool.getString("maps.editor.BuildImageOutlines.black"), black); //$NON-NLS-1$

		public BoardPanel() {
			// No layout manager is set, so doLayout places the three children by hand and the
			// constraints passed to add play no part.
			setLayout(null);
			white.setCellRenderer(new HexRenderer());
			black.setCellRenderer(new HexRenderer());
			white.setModel(new DefaultListModel());
			black.setModel(new DefaultListModel());
			black.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			white.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			add(whitePanel, BorderLayout.WEST);
			add(buttonPanel, BorderLayout.CENTER);
			add(blackPanel, BorderLayout.EAST);
			white.getSelectionModel().addListSelectionListener(
					listSelectionListener);
			black.getSelectionModel().addListSelectionListener(
					listSelectionListener);
			buttonPanel.mvl.setEnabled(false);
			buttonPanel.mvr.setEnabled(false);
		}

		/**
		 * Centers the button column at its preferred width plus 4 over the full inner height, and
		 * gives each list panel the button's x minus 2 as its width. For a 400-wide panel with no
		 * insets and a 60-wide button column, the column is 64 wide at x 168, the white panel
		 * starts at 0 and is 166 wide, and the black panel starts at x 236.
		 */
		public void doLayout() {
			final Insets ins = getInsets();
			final int h = getHeight() - ins.top
					- ins.bottom;
			buttonPanel.setSize(buttonPanel.getPreferredSize().width + 4, h);
			buttonPanel.setLocation(
					(getWidth() - ins.left - ins.right - buttonPanel
							.getWidth()) / 2, ins.top);
			whitePanel.setBounds(ins.left,
					ins.top, buttonPanel.getX() - 2, h);
			blackPanel.setBounds(buttonPanel.getX() + buttonPanel.getWidth()
					+ 4, ins.top, buttonPanel.getX() - 2, h);
		}

		/**
		 * Allows two copies of the wider list panel so both halves can be equal, plus the button
		 * column and 8 pixels of gaps, with the insets added.
		 */
		public Dimension getPreferredSize() {
			final Insets ins = getInsets();
			final Dimension d = new Dimension();
			d.width = Math.max(whitePanel.getPreferredSize().width, blackPanel
					.getPreferredSize().width)
					* 2 + buttonPanel.getPreferredSize().width + 8;
			d.height = Math.max(Math.max(whitePanel.getPreferredSize().height,
					blackPanel.getPreferredSize().height), buttonPanel
					.getPreferredSize().height);
			d.width += ins.left + ins.right;
			d.height += ins.top + ins.bottom;
			return d;
		}

		/**
		 * Refills both lists in the set's iteration order: colors whose RGB bits are all zero go
		 * to black, and all others go to white.
		 */
		private void init(final TreeSet set) {
			((DefaultListModel) black.getModel()).clear();
			((DefaultListModel) white.getModel()).clear();
			for (final Iterator e = set.iterator(); e.hasNext();) {
				final Integer i = (Integer) e.next();
				((DefaultListModel) (isBlack(i.intValue()) ? black.getModel()
						: white.getModel())).addElement(i);
			}
		}

		private static final float getBrightness(final int rgb) {
			final int min = rgb & 0x0000FF;
			final int mid = (rgb & 0x00FF00) >> 8;
			final int max = (rgb & 0xFF0000) >> 16;
			return Math.max(Math.max(min, mid), max) / 255f;
		}

		private static final float getSaturation(final int rgb) {
			final int min = rgb & 0x0000FF;
			final int mid = (rgb & 0x00FF00) >> 8;
			final int max = (rgb & 0xFF0000) >> 16;
			int Max = Math.max(Math.max(min, mid), max);
			int Min = Math.min(Math.min(min, mid), max);
			return Max == 0 ? 0f : (float) (Max - Min) / (float) Max;
		}

		/**
		 * Alpha is masked off, so 0xFF000000 counts as black while 0xFF000001 does not.
		 */
		private static boolean isBlack(final int rgb) {
			return (rgb & 0x00FFFFFF) == 0;
		}

		/**
		 * A title label stacked above a scroll pane that holds the given list.
		 */
		private static class LabeledScrollPanel extends JPanel {
			@SuppressWarnings("unused")
			private final BoardPanel boardPanel;

			public LabeledScrollPanel(final BoardPanel boardPanel,
					final String labeltitle, final JList list) {
				super(new FxVerticalFlowLayout(0, 3));
				this.boardPanel = boardPanel;
				add(new JLabel(labeltitle));
				final JScrollPane sp = new JScrollPane(list);
				add(sp);
			}
		}

		private static class ButtonPanel extends JPanel implements
				ActionListener {
			private final JButton mvl;
			private final JButton mvr;
			private List listeners;
			private final BoardPanel boardPanel;

			public ButtonPanel(final BoardPanel boardPanel) {
				super(new FxVerticalFlowLayout(0, 1));
				this.boardPanel = boardPanel;
				mvl = new JButton(">>"); //$NON-NLS-1$
				mvr = new JButton("<<"); //$NON-NLS-1$
				listeners = new ArrayList();
				add(mvl);
				add(mvr);
				mvl.addActionListener(this);
				mvr.addActionListener(this);
			}

			/**
			 * Moves every selected color from the source list to the other list. The selected
			 * values are taken as a snapshot first, so removing them from the source does not
			 * disturb the loop. Each color is inserted at the first index whose value is not below
			 * it, which keeps the target ascending if it already was, and is added to the target's
			 * selection. That selection event clears the source selection and updates the buttons.
			 * The event is then passed on to the registered listeners, which redraw the preview.
			 */
			public void actionPerformed(final ActionEvent e) {
				JList l1, l2;
				if (e.getSource() == mvl) {
					l1 = boardPanel.white;
					l2 = boardPanel.black;
				} else {
					l1 = boardPanel.black;
					l2 = boardPanel.white;
				}
				final Object[] sel = l1.getSelectedValues();
				for (int i = 0; i < sel.length; i++) {
					((DefaultListModel) l1.getModel()).removeElement(sel[i]);
					final int rgb = ((Integer) sel[i]).intValue();

					// Binary search for the insertion point. With a target of 0x10, 0x30 and a
					// value of 0x20, m=0 gives l=1, then m=1 gives r=0, so the loop ends and 0x20
					// goes in at index 1. An empty target gives index 0.
					int l = 0;
					int r = l2.getModel().getSize() - 1;
					int m = 0;
					while (l <= r) {
						m = (l + r) >> 1;
						if (((Integer) l2.getModel().getElementAt(m))
								.intValue() < rgb) {
							l = m + 1;
						} else {
							r = m - 1;
						}
					}

					((DefaultListModel) l2.getModel()).add(l, sel[i]);
					l2.getSelectionModel().addSelectionInterval(l, l);
				}
				for (int i = 0; i < listeners.size(); i++) {
					((ActionListener) listeners.get(i)).actionPerformed(e);
				}
			}

			/**
			 * A listener that is already registered is not added twice, so it runs once per move.
			 */
			public void addActionListener(final ActionListener actionListener) {
				if (!listeners.contains(actionListener)) {
					listeners.add(actionListener);
				}
			}
		}

		/**
		 * Shows each Integer as 0x followed by eight hex digits, alpha byte first.
		 */
		private static class HexRenderer extends DefaultListCellRenderer {
			public Component getListCellRendererComponent(final JList list,
					final Object value, final int index,
					final boolean isSelected, final boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, hex(((Integer) value)
						.intValue()), index, isSelected, cellHasFocus);
			}

			private static String hex(final int value) {
				final StringBuffer b = new StringBuffer("0x"); //$NON-NLS-1$
				hexbyte(b, value>>24);
				hexbyte(b, value>>16);
				hexbyte(b, value>>8);
				hexbyte(b, value);
				return b.toString();
			}

			/**
			 * Both branches append one leading digit, so every byte yields exactly two characters:
			 * 0x0A gives 0A and 0xFF gives FF.
			 */
			private static void hexbyte(final StringBuffer b, final int value) {
				final int low = value & 0x000000FF;
				if (low < 16) {
					b.append('0');
				} else {
					b.append(hexDigit((low >> 4) & 0x0F));
				}
				b.append(hexDigit(low & 0x0F));
			}

			/**
			 * Maps 0 to 9 onto their digit characters and 10 to 15 onto A to F.
			 */
			private static char hexDigit(final int value) {
				return (char) (value <= 9 ? '0' + value : 'A' + value - 10);
			}

		}
	}
}
