package com.dalnenex.app.classes;

public class Auth {

    /** Checks the format of the three sign-in fields only; the server checks the values. */
    public boolean checkAuthValidity(String username, String password, String cid) {
        return username != null && username.matches("\\S+")
                && password != null && !password.isEmpty()
                && cid != null && cid.matches("\\S+");
    }

    /**
     * Takes the gateway's answer: the HTTPS host (httpHost, or serverHost) and port that serve
     * login.php and loader.php. Returns false when the answer is unusable.
     */
    public boolean setGateway(String serverHost, String serverPort, String httpHost) {
        String host = (httpHost == null || httpHost.trim().isEmpty()) ? serverHost : httpHost;
        if (host == null || host.trim().isEmpty()) return false;
        host = host.trim();
        if (serverPort != null && !serverPort.trim().isEmpty() && !serverPort.trim().equals("443")) {
            try {
                Integer.parseInt(serverPort.trim());
            } catch (NumberFormatException e) {
                return false;
            }
            host += ":" + serverPort.trim();
        }
        if (host.indexOf('.') < 1) return false;
        Globals.domain = host;
        Globals.servPrefix = "https://" + host + "/serv/mobile/";
        return true;
    }

    public void setAuthGlobals(String username, String password, String cid, String token, boolean isRememberPass) {
        Globals.username = username;
        Globals.password = password;
        Globals.cid = cid;
        Globals.token = token;
        Globals.isRememberPass = isRememberPass;
    }
}
