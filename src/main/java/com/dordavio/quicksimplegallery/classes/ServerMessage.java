/*
 * Fetches an XML announcement from a server, decides per device whether it should appear, and
 * shows it as a dialog with up to three action buttons. getServerMessage throttles the fetch by
 * Globals.SERVER_MESSAGE_CHECK_SPAN hours and runs the download, parse and database bookkeeping on
 * a background task. A successful parse publishes this object as Globals.mServerMessage and sends
 * a local broadcast. Later, showServerMessage reads that global, checks audience, date window,
 * display count and interval against the stored row, and builds the dialog. The database row keyed
 * by mMessageId carries the per-device percentage draw between fetches, so the draw is not
 * repeated each time.
 */
package com.dordavio.quicksimplegallery.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.database.DatabaseCreator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ServerMessage {
	public Date mDateFrom = null;
	public Date mDateTo = null;
	public String mMessageTitle;
	public String mMessageBody;
	public String mMessageId;
	public ArrayList<MessageButton> mButtons;
	
	/**
	 * One dialog button; mType is matched against the BUTTON_TYPE_ constants in
	 * processServerMessageDialogButton, and mUrl is used only by the open-URL type.
	 */
	public class MessageButton {
		public String mText;
		public String mUrl;
		public int mType = BUTTON_TYPE_CLOSE_DIALOG;
	}
	public int mNumberOfTimesToShow; // 0 == unlimited
	public int mHowOftenToShow = 0; // In how many hours cycles
	/**
	 * -1 means no percentage targeting; parse resets it to -1 on every call, and only values above
	 * zero trigger the random draw.
	 */
	public int mPercentageOfUsersToShowMessageTo = -1;
	/**
	 * Result of this device's draw, 1 to show and 0 not, passed to the database wrapper together
	 * with the rest of this object.
	 */
	public int mShowThisMessageForPercentage;
	/**
	 * Both audience flags default to false, so a message whose XML omits both elements is rejected
	 * for every device in showServerMessage.
	 */
	public boolean mShowToRegisteredUsers = false;
	public boolean mShowToUnregisteredUsers = false;
	public ArrayList<String> mListOfVersionsToShow;
	public ArrayList<String> mListOfVersionsNotToShow;
	public boolean mShowToGooglePlayUsers = false;
    public boolean mShowToAmazonUsers = false;
	
	/**
	 * Type codes come straight from the buttonType element; any other number makes the button do
	 * nothing when clicked.
	 */
	public static int BUTTON_TYPE_OPEN_PLAY_STORE = 1;
	public static int BUTTON_TYPE_CLOSE_DIALOG = 2;
	public static int BUTTON_TYPE_OPEN_URL = 3;
	
	public ServerMessage() {
		mButtons = new ArrayList<>();
	}
	
	private void insertAndUpdateMessage() {
		// Here we check the server message percentage column
		// If the current message to be shown is only a percentage of the users...
		// We check if it's a new message or an existing one
		// If it's new we decide whether to show or not to this user and save that into database
		// If it's an existing one we update based on the same logic check above
		// That logic is basically : Get the difference between the old and the new percentage and that should tell us how much to increase the chance of it being shown to the current user
		// Since we want it to increase in that difference only
		
		DatabaseCreator.TableServerMessage dbMessage = Globals.mDatabaseWrapper.getServerMessage(mMessageId);
		if (dbMessage == null) {
			if (mPercentageOfUsersToShowMessageTo > 0) {
				// nextInt(100) yields 0..99, so with 30 percent the values 0..29 succeed, 30 of
				// 100 outcomes.
				mShowThisMessageForPercentage = new Random().nextInt(100) < mPercentageOfUsersToShowMessageTo ? 1 : 0;
			}
			Globals.mDatabaseWrapper.insertServerMessage(this);
		} else {
			if (mPercentageOfUsersToShowMessageTo > 0 && mPercentageOfUsersToShowMessageTo > dbMessage.percentage) { // Only change anything if the new percentage is higher
				if (!dbMessage.showMessageForPercentage) { // No change is necessary if the user is already getting the message
					// Chance among the devices not yet selected, so the overall share rises to the
					// new target: old 20, new 50 gives 30 / 80 = 0.375, nextInt(100) < 37.5
					// accepts 0..37, and 20% + 80% × 0.375 is about 50%.
					float intendedIncrease = (float)(mPercentageOfUsersToShowMessageTo - dbMessage.percentage) / (float)(100 - dbMessage.percentage);
					boolean showMessageForPercentage = new Random().nextInt(100) < intendedIncrease * 100;
					mShowThisMessageForPercentage = showMessageForPercentage ? 1 : 0;
				}
				// Runs whenever the percentage rose, even when the device was already selected and
				// no new draw happened.
				Globals.mDatabaseWrapper.updateServerMessageStatusPerentage(this);
			}
		}
	}
	
	/**
	 * Runs on AsyncTask.THREAD_POOL_EXECUTOR; the pre and post hooks are empty, so all work stays
	 * on the background thread and no dialog is shown from here.
	 */
	private class GetServerMessageAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
            Thread.currentThread().setName("GetServerMessageAsyncTask");
            String message = downloadServerMessage();
            // An empty or malformed download makes parse return false, and then nothing is
            // published or stored.
            if (parse(message)) {
            	// Published before the database step so showServerMessage can find it; the
            	// broadcast is sent only after the row has been inserted or updated.
            	Globals.mServerMessage = ServerMessage.this;
            	insertAndUpdateMessage();

            	Intent serverMessageReceivedIntent = new Intent("com.dordavio.quicksimplegallery.messageServerReceived");
        		LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(serverMessageReceivedIntent);
        	}

            // Recorded whether or not the fetch succeeded, so a failed attempt still waits the
            // full check span before retrying.
            Globals.lastTimeCheckedServerMessage = new Date().getTime();
            PreferencesManager.saveLastTimeCheckedServerMessage();

			return null;
		}
		
		@Override
		protected void onPostExecute(Void param) {
		}
	}
	
	public void getServerMessage() { // Does web call to retrieve message if it is time to check
		// Converts elapsed milliseconds to hours: 7,200,000 ms / 1000 / 60 / 60 = 2.0.
		float hoursBetweenLastCheck = (float)(new Date().getTime() - Globals.lastTimeCheckedServerMessage) * 1.0f / 1000.0f / 60.0f / 60.0f;
		if (hoursBetweenLastCheck < Globals.SERVER_MESSAGE_CHECK_SPAN) {
			return;
		}
		
		GetServerMessageAsyncTask task = new GetServerMessageAsyncTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Returns the response body with line breaks removed, since readLine strips them and lines are
	 * appended directly; on any exception it returns what was read so far, often an empty string.
	 */
	public String downloadServerMessage() {
		StringBuffer sb = new StringBuffer();
		
		try {
			URL url = new URL(Globals.getServerMessageUrl());
			HttpURLConnection con = (HttpURLConnection) url.openConnection();        
			BufferedReader in = null;
			try {
		        con.setDoOutput(false);

		        String line = null;
		        in = new BufferedReader(new InputStreamReader(con.getInputStream()));

		        while ((line = in.readLine()) != null) {
		            sb.append(line);
		        }

		    } finally {
		        // Runs on success or failure, so the reader and connection are released before the
		        // outer catch handles the error.
		        if (in != null) {
		            // Close open connections
		            in.close();
		        }
		        con.disconnect();
		    }
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	}
	
	/**
	 * getElementsByTagName searches all descendants, not only direct children, so the first match
	 * in document order is returned even if it is nested deeper.
	 */
	public Element getFirstElementByName(Element xmlElem, String name) {
		NodeList nodeList = xmlElem.getElementsByTagName(name);
		
		if (nodeList == null || nodeList.getLength() == 0) {
			return null;
		}
		
		return (Element)nodeList.item(0);
	}
	
	/**
	 * Returns true only if title, body and id exist and every button has buttonText and
	 * buttonType; a value that fails Integer.parseInt, or an element with no child text, ends in
	 * the generic catch and returns false.
	 */
	public boolean parse(String message) {
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	
    	try {
    		Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(message)));
    		Element xmlRoot = document.getDocumentElement();
    		
    		Element titleElem = getFirstElementByName(xmlRoot, "title");
    		if (titleElem == null)
    			return false;
    		mMessageTitle = titleElem.getFirstChild().getNodeValue();
    		
    		Element bodyElem = getFirstElementByName(xmlRoot, "body");
    		if (bodyElem == null)
    			return false;
    		mMessageBody = bodyElem.getFirstChild().getNodeValue();

    		Element idElem = getFirstElementByName(xmlRoot, "id");
    		if (idElem == null)
    			return false;
    		mMessageId = idElem.getFirstChild().getNodeValue();

    		// The date window is optional; each bound is read only when present, and either bound
    		// failing to parse rejects the whole message.
    		Element validDatesElem = getFirstElementByName(xmlRoot, "validDates");
    		if (validDatesElem != null) {
    			Element dateFromElem = getFirstElementByName(validDatesElem, "dateFrom");
    			if (dateFromElem != null) {
    				// Day, month and year separated by dots, parsed in the device's default time
    				// zone, giving midnight at the start of that day.
    				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy",
    						    Locale.US);
    				
    				try {
						mDateFrom = sdf.parse(dateFromElem.getFirstChild().getNodeValue());
					} catch (ParseException e) {
						return false;
					}
    			}
    			
    			Element dateToElem = getFirstElementByName(validDatesElem, "dateTo");
    			if (dateToElem != null) {
    				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy",
    						    Locale.US);
    				
    				try {
						mDateTo = sdf.parse(dateToElem.getFirstChild().getNodeValue());
					} catch (ParseException e) {
						return false;
					}
    			}
    		}

    		Element numTimesToShowElem = getFirstElementByName(xmlRoot, "numTimesToShow");
    		if (numTimesToShowElem != null) {
    			mNumberOfTimesToShow = Integer.parseInt(numTimesToShowElem.getFirstChild().getNodeValue());
    		}
    		
    		Element howOftenToShowElem = getFirstElementByName(xmlRoot, "howOftenToShow");
    		if (howOftenToShowElem != null) {
    			mHowOftenToShow = Integer.parseInt(howOftenToShowElem.getFirstChild().getNodeValue());
    		}
    		
    		Element showToRegisteredUsersElem = getFirstElementByName(xmlRoot, "showToRegisteredUsers");
    		if (showToRegisteredUsersElem != null) {
    			// Flags are integers in the XML; only 1 counts as true, any other number as false.
    			mShowToRegisteredUsers = Integer.parseInt(showToRegisteredUsersElem.getFirstChild().getNodeValue()) == 1;
    		}
    		
    		Element showToUnregisteredUsersElem = getFirstElementByName(xmlRoot, "showToUnregisteredUsers");
    		if (showToUnregisteredUsersElem != null) {
    			mShowToUnregisteredUsers = Integer.parseInt(showToUnregisteredUsersElem.getFirstChild().getNodeValue()) == 1;
    		}

            Element showToGooglePlayUsersElem = getFirstElementByName(xmlRoot, "showToGooglePlayUsers");
            if (showToGooglePlayUsersElem != null) {
                mShowToGooglePlayUsers = Integer.parseInt(showToGooglePlayUsersElem.getFirstChild().getNodeValue()) == 1;
            }

            Element showToAmazonUsersElem = getFirstElementByName(xmlRoot, "showToAmazonUsers");
            if (showToAmazonUsersElem != null) {
                mShowToAmazonUsers = Integer.parseInt(showToAmazonUsersElem.getFirstChild().getNodeValue()) == 1;
            }

    		Element percentageOfUsersToSendToElem = getFirstElementByName(xmlRoot, "percentageOfUsersToShowTo");
    		// Reset before reading so a reused object does not keep an older percentage when the
    		// element is absent.
    		mPercentageOfUsersToShowMessageTo = -1;
    		if (percentageOfUsersToSendToElem != null) {
    			mPercentageOfUsersToShowMessageTo = Integer.parseInt(percentageOfUsersToSendToElem.getFirstChild().getNodeValue());
    		}
    		
    		Element buttonsElem = getFirstElementByName(xmlRoot, "buttons");
    		if (buttonsElem != null) {
    			// Each button element in document order becomes one MessageButton;
    			// showServerMessageDialog uses only the first three.
    			NodeList nodeList = buttonsElem.getElementsByTagName("button");
    			for (int i = 0; i < nodeList.getLength(); ++i) {
    				Element buttonElem = (Element)nodeList.item(i);
    				
    				MessageButton button = new MessageButton();
    				mButtons.add(button);
    				
    				Element buttonTextElem = getFirstElementByName(buttonElem, "buttonText");
    				if (buttonTextElem == null)
    	    			return false;
    				button.mText = buttonTextElem.getFirstChild().getNodeValue();
    				
    				Element buttonUrlElem = getFirstElementByName(buttonElem, "buttonUrl");
    				if (buttonUrlElem != null) {
    					button.mUrl = buttonUrlElem.getFirstChild().getNodeValue();
    				}
    				
    				Element buttonTypeElem = getFirstElementByName(buttonElem, "buttonType");
    				if (buttonTypeElem == null)
    	    			return false;
    				button.mType = Integer.parseInt(buttonTypeElem.getFirstChild().getNodeValue());
    			}
    		}
    		
    		return true;
    	} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return false;
	}
	
	/**
	 * Close and open-store both cancel the dialog first; the URL type starts a VIEW intent and
	 * leaves the dialog open, and does nothing if the button had no buttonUrl.
	 */
	private static void processServerMessageDialogButton(int type, AlertDialog alert, Activity activity, String url) {
        if (type == BUTTON_TYPE_CLOSE_DIALOG) {
            alert.cancel();
        } else if (type == BUTTON_TYPE_OPEN_PLAY_STORE) {
            alert.cancel();
            CommonFunctions.openPurchaseApp(activity);
        } else if (type == BUTTON_TYPE_OPEN_URL) {
            // Open URL
            if (url != null) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }
        }
	}
	
	/**
	 * Inflates server_message_dialog, hides all three buttons, then reveals one per MessageButton
	 * in order, so with two buttons only button1 and button2 appear, and any beyond the third are
	 * skipped.
	 */
	private static void showServerMessageDialog(ServerMessage message, Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        
        View dialogView = inflater.inflate(R.layout.server_message_dialog, null);
        builder.setTitle(message.mMessageTitle);
        builder.setView(dialogView);
        
        TextView messageBodyTextView = (TextView)dialogView.findViewById(R.id.messageBodyTextView);
        messageBodyTextView.setText(message.mMessageBody);

        Button button1 = (Button)dialogView.findViewById(R.id.button1);
        Button button2 = (Button)dialogView.findViewById(R.id.button2);
        Button button3 = (Button)dialogView.findViewById(R.id.button3);
        
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        button3.setVisibility(View.GONE);

        // Created before the listeners are attached because each listener captures alert in order
        // to cancel it.
        final AlertDialog alert = builder.create();

        int i = 1;
        for (final MessageButton messageButton : message.mButtons) {
            if (i == 1) {
                // First button
                button1.setText(messageButton.mText);
                button1.setVisibility(View.VISIBLE);
                // Copied into final locals so the anonymous listener can capture them.
                final int type = messageButton.mType;
                final String url = messageButton.mUrl;
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processServerMessageDialogButton(type, alert, activity, url);
                    }
                });
            } else if (i == 2) {
                // Second button
                button2.setText(messageButton.mText);
                button2.setVisibility(View.VISIBLE);
                final int type = messageButton.mType;
                final String url = messageButton.mUrl;
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processServerMessageDialogButton(type, alert, activity, url);
                    }
                });
            } else if (i == 3) {
                // Third button
                button3.setText(messageButton.mText);
                button3.setVisibility(View.VISIBLE);
                final int type = messageButton.mType;
                final String url = messageButton.mUrl;
                button3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processServerMessageDialogButton(type, alert, activity, url);
                    }
                });
            }
            ++i;
        }
        
        alert.show();
	}
	
	/**
	 * Applies the checks in order and returns false at the first one that fails; the dialog is
	 * built only when all pass, and nothing here updates numTimesDisplayed or lastDisplayTime.
	 */
	public static boolean showServerMessage(Activity activity) {
		// Returns true if it shows a server message
		
		ServerMessage message = Globals.mServerMessage;
		if (message == null) {
			return false;
		}
		
		// When no row exists yet, the percentage check is skipped and the message can still be
		// shown.
		if (message.mPercentageOfUsersToShowMessageTo > 0) {
			DatabaseCreator.TableServerMessage dbMessage = Globals.mDatabaseWrapper.getServerMessage(message.mMessageId);
			
			if (dbMessage != null) {
				boolean isUserInPercentage = dbMessage.showMessageForPercentage;
				if (!isUserInPercentage)
					return false;
			}
		}
		
		// Check show conditions
		if (!message.mShowToRegisteredUsers) {
			// With showToRegisteredUsers false, devices where FullVersionManager.isPurchased() is
			// true are excluded; the next check does the same for the opposite case.
			if (FullVersionManager.isPurchased())
				return false;
		}
		
		if (!message.mShowToUnregisteredUsers) {
			if (!FullVersionManager.isPurchased())
				return false;
		}
		
		if (message.mDateFrom != null) {
			// mDateFrom later than now means the window has not opened yet.
			if (message.mDateFrom.compareTo(new Date()) > 0)
				return false;
		}
		
		if (message.mDateTo != null) {
			// Because mDateTo is midnight at the start of its day, the message stops showing from
			// that midnight on.
			if (message.mDateTo.compareTo(new Date()) < 0)
				return false;
		}
		
		// Looked up again because the earlier lookup happens only when percentage targeting is on.
		DatabaseCreator.TableServerMessage dbMessage = Globals.mDatabaseWrapper.getServerMessage(message.mMessageId);
		if (dbMessage != null) {
			if (message.mNumberOfTimesToShow != 0) {
				// Example: a limit of 3 with 3 displays recorded returns false; a limit of 0 skips
				// this check.
				if (dbMessage.numTimesDisplayed >= message.mNumberOfTimesToShow)
					return false;
			}
			
			if (message.mHowOftenToShow != 0) { // If how often to show is zero, we don't check
				// A stored 0 means the message was never displayed, so there is no interval to
				// wait.
				if (dbMessage.lastDisplayTime != 0) {
					Date messageLastDisplayDate = new Date(dbMessage.lastDisplayTime);
					float hoursBetweenLastShow = (float)(new Date().getTime() - messageLastDisplayDate.getTime()) * 1.0f / 1000.0f / 60.0f / 60.0f;
					// Example: with a 24-hour interval and a last display 10 hours ago, 10 < 24,
					// so it returns false.
					if (hoursBetweenLastShow < message.mHowOftenToShow)
						return false;
				}
			}
		}
		
		showServerMessageDialog(message, activity);
		
		return true;
	}
}
