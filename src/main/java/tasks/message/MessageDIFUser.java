/*
 * Adapts an identity-manager user record to DIFUserInterface: the constructor loads the record by
 * numeric id, and most accessors read from that stored record. Group, detail and membership data
 * are fetched from the identity manager on demand. Group data is cached after its first successful
 * lookup, while details and memberships are refetched on every call. Failures become null or false
 * for group queries and DIFException for details, while a failing user lookup in the constructor
 * propagates.
 */
package tasks.message;

import controller.exceptions.DIFException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.transferobjects.IMGroup;
import model.transferobjects.IMUser;
import model.transferobjects.IMUserDetail;

import pt.bratevex.utils.ldap.exception.LDAPOperationException;

import tasks.DIFUserInterface;
import tasks.modules.DIFModules;

public class MessageDIFUser implements DIFUserInterface {

  /** Attribute: details */
  private HashMap<String, String> details = new HashMap<String, String>();

  /** Attribute: user data */
  private IMUser                  userData    = null;

  /**
   * Stays null until getGroupIdentifier looks it up successfully, so a failed lookup is retried on
   * the next call.
   */
  private IMGroup                 userGroupData = null;


  public MessageDIFUser(Long userIdentifier) throws LDAPOperationException {

    // An LDAPOperationException from this lookup is not caught, so construction fails when the
    // user cannot be loaded.
    setUserData(DIFModules.identityManager().user().getById(userIdentifier));

  }

  @Override
  public Short getGroupId() {

    return getUserData().getGroupId();

  }

  @Override
  public Short getGroupIdentifier() {

    if(userGroupData == null) {
      try {
        userGroupData = DIFModules.identityManager().group().getById(getGroupId());
      } catch (LDAPOperationException e) {
        e.printStackTrace();
      }  
    }

    // The group may still be missing if the lookup failed
    try {
      return userGroupData.getIdentifier();
    } catch (Exception e) {
      // Any exception here, including a null pointer when the group was never loaded, yields null
      // instead of an identifier.
      return null;
    }

  }

  public Short getGroupIdPreference() {

    return null;

  }

  @Override
  public ArrayList<Short> getGroups() throws DIFException {

    return null;

  }

  @Override
  public Long getId() {

    return getUserData().getUserId();

  }

  @Override
  public String getLogin() {

    return getUserData().getLoginName();

  }

  @Override
  public String getName() {

    return getUserData().getUserName();

  }

  private IMUser getUserData() {

    return userData;

  }

  @Override
  public String getUserDetail(String name) throws DIFException {

    // Each single-key lookup refetches every detail of the user from the identity manager.
    return getUserDetails().get(name);

  }

  @Override
  public HashMap<String, String> getUserDetails() throws DIFException {
    
    try {     
      
      // The same map instance is cleared, refilled and returned directly, so a map obtained
      // earlier changes whenever details are fetched again.
      details.clear();
      
      for(IMUserDetail userDetail : DIFModules.identityManager().user().getDetails(userData.getUserId())) {
        details.put(userDetail.getKey(), userDetail.getValue());
      }
      
      return details;
      
    } catch (LDAPOperationException e) {
      // Wraps the lookup failure, passing on its message, its cause and a code of 0.
      throw new DIFException(e.getLocalizedMessage(), e.getCause(), 0);
    }

  }

  public List<String> getUserOperations() throws DIFException {

    return null;

  }

  @Override
  public List<String> getUserOperations(Short provider, Short application, Short media, String service, Short stage, Short config)
  throws DIFException {

    return null;

  }

  public String getUserStorageId() {

    return null;

  }

  @Override
  public boolean hasGroup(Short groupId) {

    try {
      // Membership is looked up anew on each call; a lookup failure is reported as not belonging
      // to the group.
      ArrayList<Short> groups = DIFModules.identityManager().user().getGroups(userData.getUserId());
      return (groups.contains(groupId));
    } catch (LDAPOperationException e) {
      return false;
    }    

  }

  public boolean hasPermission() throws DIFException {

    return false;

  }

  @Override
  public boolean hasPermission(Integer serviceConfigurationId, Short config) throws DIFException {

    return false;

  }

  @Override
  public boolean hasPermission(Short providerId, Short applicationId, Short mediaId, String serviceId, Short config) throws DIFException {

    return false;

  }

  @Override
  public boolean isSuspended() {

    Boolean suspension = getUserData().getSuspension();
    // A missing suspension flag counts as not suspended.
    return suspension != null ? suspension : false;

  }

  @Override
  public boolean isUserLogged() {

    return getUserData() != null;

  }

  @Override
  public void reloadUser() throws DIFException {
  }

  @Override
  public void setGroupIdPreference(Short groupIdPreference) {}

  private void setUserData(IMUser userData) {

    this.userData = userData;

  }

}
