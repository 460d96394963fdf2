/*
 * Builds a request from an incoming query message and the user who sent it. The constructor copies
 * the message's query code, sender, content, channel name and date into fields, then fills the
 * inherited parameters map, first from the message and then from the user's details. Because user
 * details are written last, a detail key that matches a message parameter replaces that value. The
 * fields are read through public getters; only the date also has a public setter.
 */
package tasks.message;

import controller.exceptions.DIFException;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import tasks.BaseDIFRequest;

public class MessageDIFRequest extends BaseDIFRequest {

  private String              content;
  public final static String  CONTENT            = "";

  private Calendar            date;
  public final static String  DATE               = "";

  private String              messageManager;
  public final static String  MESSAGE_MANAGER    = "";

  private String              msgRequestCode;
  public final static String  MESSAGE_REQUEST_CODE = "";

  private String              userId;
  public final static String  USER_IDENTIFIER  = "";


  public MessageDIFRequest(QueryMessage qMessage, MessageDIFUser user) {

    super();

    setMessageRequestCode(qMessage.getQueryCode());
    setUserIdentifier(qMessage.getSender());
    setContent(qMessage.getContent());
    setMessageManager(qMessage.getChannelName());
    setDate(qMessage.getDate());

    // A new map is assigned on each construction, and it must exist before the next two steps
    // because both write into it.
    parameters = new HashMap<String, String>();
    loadParameters(qMessage);
    
    // This runs after loadParameters, so user details take precedence over message parameters that
    // share a key.
    addUserDetail(user);

  }
  
  /**
   * Copies the user's details into the request parameters; lookup failures are ignored.
   */
  private void addUserDetail(MessageDIFUser user) {
    try {
      // getUserDetails returns the user's shared map, which is cleared and refilled on every call,
      // so its entries are copied into a local map before being read.
      HashMap<String, String> details = new HashMap<String, String>();
      details.putAll(user.getUserDetails());
      Iterator<String> iterator = details.keySet().iterator();
      while(iterator.hasNext()) {
        String key = iterator.next();
        // A parameter already stored under the same key is overwritten.
        parameters.put(key, details.get(key));
      }      
    } catch (DIFException de) {
      
    }
  }

  
  public String getContent() {
    return content;
  }


  public Calendar getDate() {
    return date;
  }


  public String getMessageManager() {
    return messageManager;
  }


  public String getMessageRequestCode() {
    return msgRequestCode;
  }


  public String getUserIdentifier() {
    return userId;
  }


  /**
   * Loads the request parameters from the message.
   * <br/><br/>
   * Example:
   * <code>
   * parameters.put(PARAM, value);
   * </code>
   * @param qMessage
   */
  private void loadParameters(QueryMessage qMessage) {

  }


  private void setContent(String content) {
    this.content = content;
  }


  public void setDate(Calendar date) {
    this.date = date;
  }


  private void setMessageManager(String messageManager) {
    this.messageManager = messageManager;
  }


  private void setMessageRequestCode(String msgRequestCode) {
    this.msgRequestCode = msgRequestCode;
  }


  private void setUserIdentifier(String userId) {
    this.userId = userId;
  }


}
