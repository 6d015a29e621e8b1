pack /1.pak
map 1,/t.png
pos 76,150
npc 76,70,11,/n.png,/owner.s
npc 24,110,1,/n.png,/guest.s
npc 130,110,12,/n.png,/girl.s
npc 130,70,12,/n.png,/song.s
