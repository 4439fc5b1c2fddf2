/*
 * Dispatches each decrypted server message, which Syncer's main-thread handler delivers, by
 * splitting it on "~" and switching on the first field as a command name. Most commands pass later
 * fields to the open Connect screen (Connect.AC) or game screen (Game.ACTIV). Both are static
 * references that may be null, so most branches check them first. Some commands reply through
 * Syncer.Send, and any unrecognized message goes whole to the game screen. Every exception is
 * swallowed, so a malformed message is dropped silently.
 */
package in.prirero.messenger.ui.game;

import android.content.Intent;

import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;

public class Process {
    public static void PROS(String input) {
        try {
            // String.split drops trailing empty strings, so "Toast~Hi" gives ["Toast","Hi"] but
            // "Toast~" gives only ["Toast"]. A command that then reads datas[1] throws an index
            // error, which the outer catch absorbs.
            String[] datas = input.split("~");
            switch (datas[0]) {
                case "ping": {
                    // The empty argument makes SETPING compute latency through PingRecive and
                    // refresh LastRecive. That keeps the ping watchdog from rebuilding the
                    // connection.
                    Syncer.SETPING("");
                    break;
                }
                case "URLGame": {
                    if (Game.ACTIV != null) {
                        Game.ACTIV.ReciveURL(datas[1]);
                    }
                    break;
                }
                // Syncer's onOpen posts this command 300 ms after the socket opens.
                case "Connected": {
                    Syncer.SETPING("<font color='#0F8A3C'>Connected</font>");
                    if (Game.ACTIV != null) {
                        if (!Game.ViewGame) {
                            Game.ACTIV.SETLogAccept("متصل شد");
                        }
                    }
                    if (Connect.AC != null) {
                        Connect.AC.NameGame("متصل شد");
                    }
                    // The handshake depends on which screen is open. A spectating game screen asks
                    // to view its session, and a playing game screen resumes. The Connect screen
                    // loads game data, then either joins when EnableConnect is set or asks for
                    // connect info. Both sends queue on Syncer's single-thread executor, so they
                    // leave in this order.
                    if (Game.ACTIV != null) {
                        if (Game.ViewGame) {
                            Syncer.Send("ViewGame~" + Game.Seasion);
                        } else {
                            Game.ACTIV.Resume();
                        }
                    } else {
                        if (Connect.AC != null) {
                            if (Connect.AC.EnableConnect == true) {
                                Syncer.Send("LoadDataGame~" + Connect.AC.IDGame + "~" + Connect.AC.TypeGame);
                                Syncer.Send("Connect~" + Connect.AC.IDGame + "~" + Connect.AC.TypeGame + "~" + Connect.AC.Seation + "~" + (Connect.AC.Private ? "1" : "0") + "~" + (Connect.AC.Private2 ? "1" : "0"));
                            } else {
                                Syncer.Send("LoadDataGame~" + Connect.AC.IDGame + "~" + Connect.AC.TypeGame);
                                Syncer.Send("GetInfoConnect~" + Connect.AC.Seation);
                            }
                        }

                    }
                    break;
                }
                case "Seasion": {
                    if (Connect.AC != null) {
                        Connect.AC.Seation = datas[1];
                        Connect.AC.SetText("متصل شد ...");
                    }
                    break;
                }

                case "LoadDataGame": {
                    Connect.AC.LoadingGame(datas[1]);
                    break;
                }
                case "MessageShowReq": {
                    if (Connect.AC != null) {
                        Connect.AC.ShowMessageREQ(datas[1], datas[2]);
                    }
                    break;
                }
                case "RequestFriend": {
                    if (Connect.AC != null) {
                        Connect.AC.RequestFriend(datas[1]);
                    }
                    break;
                }
                case "ConnectAdd": {
                    if (Connect.AC != null) {
                        Connect.AC.SetText("کاربر " + datas[2] + " متصل شد.");
                    }
                    break;
                }
                case "MYAccept": {
                    // Sends the same join request as the EnableConnect path of Connected, with
                    // each privacy flag encoded as "1" or "0".
                    Syncer.Send("Connect~" + Connect.AC.IDGame + "~" + Connect.AC.TypeGame + "~" + Connect.AC.Seation + "~" + (Connect.AC.Private ? "1" : "0") + "~" + (Connect.AC.Private2 ? "1" : "0"));
                    break;
                }
                case "ShowMessage": {
                    if (Connect.AC != null) {
                        Connect.AC.ShowMessage(datas[1], datas[2], false);
                    }
                    break;
                }
                case "ShowSettingCoin": {
                    if (Connect.AC != null) {
                        Connect.AC.ShowCoin(datas[1]);
                    }
                    break;
                }
                case "countCoin": {
                    if (Connect.AC != null) {
                        Connect.AC.countCoin(datas[1]);
                    }
                    break;
                }
                case "ClearLogConnect": {
                    if (Connect.AC != null) {
                        Connect.AC.Clear();
                    }
                    break;
                }
                case "ShowMessageEnd": {
                    if (Connect.AC != null) {
                        Connect.AC.ShowMessage(datas[1], datas[2], true);
                    }
                    break;
                }
                case "DisConnectAll": {
                    // The listener's onClosed only calls its super, so this close starts no
                    // handler of its own.
                    Syncer.webSocketGame.close(2000, "");
                    break;
                }
                case "KICK": {
                    // DisConnect stops pings and reconnects before the screen closes. The first
                    // field is stored with each single quote doubled so it stays inside the SQL
                    // string literal, next to the current date-time.
                    Syncer.DisConnect(100);
                    ToastC.ToastShow(Sync.C, "َشما از بازی KICK شدید");
                    DataBase.RunQueryMain("Insert into TSettingApp values('" + datas[1].replace("'", "''") + "','" + DateTimeCAL.getNowDateTime() + "')");
                    if (Connect.AC != null) {
                        Connect.AC.finish();
                    }
                    break;
                }
                case "SuccessMatch": {
                    if (Connect.AC != null) {
                        Connect.AC.SetText("بازی شروع شد ...");
                        // The game screen reads session and type from static Game fields, so they
                        // are set before the Intent starts it. Without a Connect screen the app
                        // context starts the activity, which needs FLAG_ACTIVITY_NEW_TASK, and
                        // only that path sets PlayStart.
                        Game.Seasion = datas[1];
                        Game.TypeGame = datas[2];
                        Game.ViewGame = false;
                        Intent i = new Intent(Connect.AC, Game.class);
                        Connect.AC.startActivity(i);
                        Connect.AC.finish();

                    } else {
                        ToastC.ToastShow(Sync.C, "بازی شروع شد ...");
                        Game.Seasion = datas[1];
                        Game.TypeGame = datas[2];
                        Game.PlayStart = true;
                        Game.ViewGame = false;
                        Intent i = new Intent(Sync.C, Game.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Sync.C.startActivity(i);
                    }
                    break;
                }
                case "NameGame": {
                    if (Connect.AC != null) {
                        Connect.AC.NameGame(datas[1]);
                    }
                    break;
                }
                case "TextShow": {
                    if (Connect.AC != null) {
                        Connect.AC.SetText(datas[1]);
                    }
                    break;
                }
                case "Toast": {
                    ToastC.ToastShow(Sync.C, datas[1]);
                    break;
                }
                case "SetCoin": {
                    Connect.AC.SetCoin(datas[1]);
                    break;
                }
                case "ExitConnect": {
                    if (Connect.AC != null) {
                        Connect.AC.Exit();
                    }
                    break;
                }
                default: {
                    if (Game.ACTIV != null) {
                        // The game screen gets the raw message rather than the split fields, so it
                        // parses its own format.
                        Game.ACTIV.ReciveData(input);
                    }
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }

}
