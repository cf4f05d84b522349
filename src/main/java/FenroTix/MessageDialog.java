package FenroTix;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class MessageDialog extends Dialog implements ActionListener
{
	private JButton okButton, cancelButton;
	public boolean confirmed=false;
	
	MessageDialog(JFrame owner, String strMessage, boolean useCancel)
	{
		// Modal, so setVisible(true) at the end of the constructor blocks until OK, Cancel or the
		// close control hides the dialog; the caller then reads confirmed.
		super(owner, "Message", true);
		JLabel lblMessage = new JLabel(strMessage);
		lblMessage.setFont(new Font("Arial", Font.PLAIN, 12));
		setLayout(new BorderLayout());
		add("Center", lblMessage);
		addButtons(useCancel);
		// The window's close control hides the dialog as Cancel does.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { setVisible(false); }
		});
		// Places the top-left corner at a third of the screen width and height, e.g. 640,360 on a
		// 1920x1080 screen; the dialog is not measured.
		center();
		pack();
		// Must stay last: everything after this call runs only once the dialog is closed.
		setVisible(true);
	}
	MessageDialog(JFrame owner, String strMessage){ this(owner, strMessage, false); }
	void addButtons(boolean useCancel)
	{
		Panel bottomPanel = new Panel();
		bottomPanel.setLayout(new FlowLayout());
		addOkButton(bottomPanel); 
		if (useCancel) addCancelButton(bottomPanel);
		add("South", bottomPanel);
	}
	void addOkButton(Panel bottomPanel)
	{
		okButton = new JButton("OK");
		bottomPanel.add(okButton);
		okButton.addActionListener(this);
	}
	void addCancelButton(Panel bottomPanel)
	{
		cancelButton = new JButton("Cancel");
		bottomPanel.add(cancelButton);
		cancelButton.addActionListener(this);
	}
	void center()
	{
		Toolkit t = this.getToolkit();
		Dimension ss = t.getScreenSize();
		setLocation(ss.width/3, ss.height/3);
	}
	public void actionPerformed(ActionEvent e)
	{
		boolean ok = e.getSource()==okButton;
		boolean cancel = e.getSource()==cancelButton;
		
		// Only OK sets confirmed; Cancel or the close control leaves it false.
		if (ok) { confirmed=true; setVisible(false); }
		else if (cancel) setVisible(false);
	}
	
}
