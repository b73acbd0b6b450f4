package org.cocos2dx.NautilusCricket2014;

/**
 * The signed-in Google user handed to AzureManager.loginToGoogleAzureUsingToken.
 */
public class GoogleUserProfileModel {

}
