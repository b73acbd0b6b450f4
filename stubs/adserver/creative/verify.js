/* Placeholder verification script of the ad server stand-in: it only notes that it ran. */
window.placeholderVerification = true;
